/*
 * Shows a three-dot menu icon driven by the DotMenuController's menuState LiveData. Each
 * DotMenuData either dims and disables the icon, swaps the icon for a progress view, or hands its
 * items to a new DotMenuPresenter. Tapping the widget asks the controller to refresh. Choosing a
 * presented item passes the hosting activity and the icon's on-screen position to the controller's
 * showItemMenu. bind replaces any earlier binding, and unsubscribe drops it.
 */
package uk.co.valroro.widgets.dotmenu

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.ui.attrs.getCustomThemeFromContext
import ui.theme.withAlpha
import app.dotmenu.DotMenuController
import app.dotmenu.DotMenuData
import app.dotmenu.DotMenuItem
import app.dotmenu.DotMenuPresenter
import uk.co.valroro.odins.R.id as ViewIds
import app.ui3.findFragmentActivity
import app.ui3.tintDrawable
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.image.DAppCompatImageView
import app.lifecycle.ViewModelView

/**
 * @see res.ViewIds.post_dropdown_icon
 * @see res.ViewIds.post_dropdown_progress
 */
public class DotMenuWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), ViewModelView<DotMenuController> {

    // region Boilerplate
    private var viewModel: DotMenuController? = null
    private val views = mutableMapOf<Int, View>()

    public override var vm: DotMenuController?
        get() = viewModel
        set(value) { viewModel = value }

    public fun getViewById(id: Int): View? {
        return views.getOrPut(id) { findViewById(id) ?: return null }
    }
    // endregion

    private val observer = Observer<DotMenuData> {
        state -> onDotMenuChanged(state)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_three_dots, this, true)
        // The listener is on the whole widget, not only the icon, so any tap inside it requests a
        // refresh.
        setOnClickListener { onClick(it) }
    }

    override fun bind(owner: LifecycleOwner, vm: DotMenuController) {
        unsubscribe()

        this.vm = vm

        vm.menuState.observe(owner, observer)
    }

    override fun unsubscribe() {
        vm?.menuState?.removeObserver(observer)
        vm = null
    }

    private fun setDotMenu(dotMenu: DotMenuData?) {
        if (dotMenu == null) return

        // The theme's post_detail colour is used at full alpha when enabled and at 0.3 alpha when
        // disabled.
        val tint = withAlpha(
                context.getCustomThemeFromContext().color("post_detail"),
                if (dotMenu.isEnabled) 1f else 0.3f
        )
        (getViewById(ViewIds.post_dropdown_icon) as DAppCompatImageView).tintDrawable(tint)
        (getViewById(ViewIds.post_dropdown_icon) as DAppCompatImageView).isEnabled = dotMenu.isEnabled

        // Disabled is checked first, so disabled data shows the icon and hides the progress view
        // even when isShowProgress is also true.
        when {
            !dotMenu.isEnabled -> {
                getViewById(ViewIds.post_dropdown_progress)!!.visibility = View.GONE
                getViewById(ViewIds.post_dropdown_icon)!!.visibility = View.VISIBLE
            }
            dotMenu.isShowProgress -> showProgress()
            else -> showDotMenuItems(dotMenu.blocked, dotMenu.openMenu)
        }
    }

    public fun showDotMenuItems(blocked: Boolean?, items: List<DotMenuItem>) {
        getViewById(ViewIds.post_dropdown_progress)!!.visibility = View.GONE
        getViewById(ViewIds.post_dropdown_icon)!!.visibility = View.VISIBLE

        // With no items, the icon is still made visible but no presenter is created.
        if (items.isEmpty()) return

        val presenter = DotMenuPresenter()

        // The callback reads the icon's screen x and y into the two-element array at the moment an
        // item is chosen.
        presenter.show(this, items) { item ->
            val itemPosition = IntArray(2)
            (getViewById(ViewIds.post_dropdown_icon) as DAppCompatImageView).getLocationOnScreen(itemPosition)

            // If no fragment activity can be found from this view, the selection is dropped.
            val activity = this@DotMenuWidget.findFragmentActivity() ?: return@show

            vm?.showItemMenu(activity, blocked, item, itemPosition)
        }
    }

    public fun showProgress() {
        getViewById(ViewIds.post_dropdown_progress)!!.visibility = View.VISIBLE
        // INVISIBLE keeps the icon's layout space, so swapping to progress does not shift
        // neighbouring views.
        getViewById(ViewIds.post_dropdown_icon)!!.visibility = View.INVISIBLE
    }

    private fun onClick(view: View) {
        vm?.requestRefresh()
    }

    private fun onDotMenuChanged(state: DotMenuData?) {
        setDotMenu(state)
    }
}
