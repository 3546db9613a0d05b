/*
 * Inflates a fixed processing-post layout and holds a bound view model without observing it or
 * drawing anything from it.
 */
package uk.co.valroro.widgets.processing

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner
import app.lifecycle.ViewModelView
import widget.media.MediaViewModel as ProcessingImageViewModel
import uk.co.valroro.odins.R

class ProcessingImageWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle), ViewModelView<ProcessingImageViewModel> {

    override var vm: ProcessingImageViewModel? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_processing_post, this, true)
    }

    /**
     * The owner is unused; binding only replaces the stored view model.
     */
    override fun bind(owner: LifecycleOwner, vm: ProcessingImageViewModel) {
        unsubscribe()
        this.vm = vm
    }

    override fun unsubscribe() {
        vm = null
    }
}
