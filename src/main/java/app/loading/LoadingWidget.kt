/*
 * Shows a centred spinner. bind only stores the model and unsubscribe clears it, since this row
 * has no data to observe.
 */
package app.loading

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.lifecycle.LifecycleOwner
import app.lifecycle.ViewModelView

/**
 * The loading row at the end of a feed (FeedItem.LoadingItem) while its next page loads: a
 * spinner.
 */
class LoadingWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), ViewModelView<LoadingWidgetViewModel> {

    override var vm: LoadingWidgetViewModel? = null

    init {
        // WRAP_CONTENT with Gravity.CENTER keeps the spinner at its own size in the middle of the
        // row, whatever height the row gets.
        addView(ProgressBar(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    override fun bind(lifecycleOwner: LifecycleOwner, vm: LoadingWidgetViewModel) {
        this.vm = vm
    }

    override fun unsubscribe() {
        vm = null
    }
}
