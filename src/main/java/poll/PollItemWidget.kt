/*
 * Renders one poll answer inside a view switcher that flips between a tappable selection row
 * (child 0) and a result row with percentage and bar chart (child 1). bind attaches a
 * lifecycle-aware observer to the item view model's viewData. render routes every emitted
 * PollItemViewData to one of the two binders. Clicks go back to the view model, which invokes its
 * vote callback, and child views are looked up once and kept in viewCache.
 */
package poll

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.annotation.ColorInt
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.lifecycle.ViewModelView
import app.ui.attrs.getCustomThemeFromView
import kotlin.jvm.JvmOverloads
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.chart.DBarChartView
import uk.co.valroro.theme.widget.image.DViewSwitcher
import uk.co.valroro.theme.widget.text.DTextView

class PollItemWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), ViewModelView<PollItemWidgetVM> {

    /**
     * Null before bind and after unsubscribe, so click handlers do nothing at those times.
     */
    override var vm: PollItemWidgetVM? = null

    val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Kept as a single instance so unsubscribe can remove exactly the observer that bind added.
     */
    private val dataObserver = Observer<PollItemViewData> { render(it) }

    init {
        // Inflates with attach set to true, so the layout's ids resolve directly on this widget.
        LayoutInflater.from(context).inflate(R.layout.poll_item, this, true)
        (this.getCachedView(R.id.vSwitcher) as DViewSwitcher).setOnClickListener {
            vm?.notifyVoteClicked()
        }
    }

    private fun render(viewData: PollItemViewData?) {
        // Null view data is ignored, and showResults picks which switcher child gets bound.
        viewData?.let {
            if (!it.showResults) bindSelection(it) else if (it.showResults) bindResults(it)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindResults(viewData: PollItemViewData) {
        (this.getCachedView(R.id.vSwitcher) as DViewSwitcher).run {
            (getCachedView(R.id.vPercent) as DTextView).text = "${viewData.percent}%"
            (getCachedView(R.id.vQuestionResult) as DTextView).text = viewData.content
            (getCachedView(R.id.vChart) as DBarChartView).setPercent(viewData.percent)
            (getCachedView(R.id.vResultRow) as RelativeLayout).setOnClickListener {
                // Taps on the result row still reach the vote callback, and the poll view model
                // decides whether to forward the vote or raise its message flag.
                vm?.notifyVoted()
            }
            (getCachedView(R.id.vCheck) as DTextView).setOnClickListener {
                //ignore on results
            }
            // Results live on switcher child 1 and selection on child 0, matching bindSelection.
            if (displayedChild != 1) displayedChild = 1
        }
    }

    private fun bindSelection(viewData: PollItemViewData) {
        (this.getCachedView(R.id.vSwitcher) as DViewSwitcher).run {
            if (displayedChild != 0) displayedChild = 0

            (getCachedView(R.id.vCheck) as DTextView).text = viewData.content
            (getCachedView(R.id.vCheck) as DTextView).setOnClickListener {
                vm?.notifyVoteClicked()
            }
            (getCachedView(R.id.vResultRow) as RelativeLayout).setOnClickListener {
                //ignore on selection
            }
            // Both colours are set on every render, so a reused row never keeps the voted tint.
            // Voted answers get the theme tint background with white text, and the others get a
            // transparent background with the post_text colour.
            if (viewData.voted) {
                (getCachedView(R.id.vCheck) as DTextView).setBackgroundColor(poll_highlight_colour)
                (getCachedView(R.id.vCheck) as DTextView).setTextColor(Color.WHITE)
            } else {
                (getCachedView(R.id.vCheck) as DTextView).setBackgroundColor(Color.TRANSPARENT)
                (getCachedView(R.id.vCheck) as DTextView).setTextColor(poll_vote_button_text)
            }
        }
    }

    override fun bind(owner: LifecycleOwner, vm: PollItemWidgetVM) {
        // Drops any earlier view model's observer first, so a reused widget never renders data
        // from two items.
        unsubscribe()
        this.vm = vm
        vm.viewData.observe(owner, dataObserver)
    }

    override fun unsubscribe() {
        vm?.viewData?.removeObserver(dataObserver)
        vm = null
    }

    /**
     * These colours are looked up through the theme on every access, not stored.
     */
    private val poll_highlight_colour get() = getThemeColour("post_tint")
    private val poll_vote_button_text get() = getThemeColour("post_text")

    /**
     * Memoises findViewById by id. A missing view (null) isn't stored, so the next call searches
     * again. For example, the first call for R.id.vCheck searches the view tree, and later calls
     * return the map entry.
     */
    fun getCachedView(id: Int): View? {
        return viewCache.getOrElse(id) {
            val view = findViewById<View>(id)
            if (view != null) viewCache[id] = view
            view
        }
    }

    /**
     * Resolves a named colour from the custom theme attached to this view.
     */
    @ColorInt
    fun getThemeColour(s: String) = this.getCustomThemeFromView().getColour(s)
}
