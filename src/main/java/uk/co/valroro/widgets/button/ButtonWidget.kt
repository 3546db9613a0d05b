/*
 * Shows one text button bound to a ButtonWidgetVM. The layout is inflated and the text view's
 * click listener is set in init. bind then observes the view model's buttonState LiveData, so each
 * emitted state replaces the button text, and clicks are forwarded to onButtonClick. Nothing is
 * shown until bind is called with a lifecycle owner, and unsubscribe detaches the observer and
 * clears vm.
 */
package uk.co.valroro.widgets.button

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import button.ButtonWidgetVM
import button.ButtonState
import uk.co.valroro.odins.R.id as ViewIds
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.text.DTextView
import app.lifecycle.ViewModelView

/**
 * @see res.ViewIds.button_text
 * @see button.ButtonState
 */
public class ButtonWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), ViewModelView<ButtonWidgetVM> {

    // region Boilerplate
    private var viewModel: ButtonWidgetVM? = null
    private val views = mutableMapOf<Int, View>()

    public override var vm: ButtonWidgetVM?
        get() = viewModel
        set(value) { viewModel = value }

    public fun getViewById(id: Int): View? {
        // Found views are cached by id. A missing id makes the whole function return null without
        // caching anything, so a later call searches the hierarchy again.
        return views.getOrPut(id) { findViewById(id) ?: return null }
    }
    // endregion

    private val observer = Observer<ButtonState> {
            state -> onDataChanged(state)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_button, this, true)
        (getViewById(ViewIds.button_text) as DTextView).setOnClickListener { onClick(it) }
    }

    override fun bind(owner: LifecycleOwner, vm: ButtonWidgetVM) {
        // Removing the observer first means rebinding to another view model leaves no observer on
        // the previous buttonState.
        unsubscribe()

        this.vm = vm

        vm.buttonState.observe(owner, observer)
    }

    override fun unsubscribe() {
        vm?.buttonState?.removeObserver(observer)
        vm = null
    }

    private fun setButton(state: ButtonState?) {
        // A null state leaves the current text unchanged.
        if (state == null) return
        (getViewById(ViewIds.button_text) as DTextView).text = state.text
    }

    private fun onClick(view: View) {
        vm?.onButtonClick()
    }

    private fun onDataChanged(state: ButtonState?) {
        setButton(state)
    }
}
