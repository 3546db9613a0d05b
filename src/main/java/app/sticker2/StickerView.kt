/*
 * Shows one sticker image and forwards taps to a bound StickerViewModel. bind first drops any
 * earlier subscription, then stores the model and observes its selectedSticker for the given
 * lifecycle owner. Each emitted sticker with an image URL is loaded through ImageLoader into the
 * inflated image view. A click calls notifySelected on whichever model is bound at that moment.
 * unsubscribe removes the observer and clears the model, so the view can be rebound to another
 * model.
 */
package app.sticker2

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.glide.ImageLoader
import app.lifecycle.ViewModelView
import uk.co.valroro.odins.R.id as ViewIds
import uk.co.valroro.odins.R
import uk.co.valroro.widgets.sticker.single.StickerData

class StickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr),
    ViewModelView<StickerViewModel> {
    /**
     * Memo of findViewById results keyed by view id.
     */
    private val cache: MutableMap<Int, View> = LinkedHashMap()
    private var viewModel: StickerViewModel? = null

    init {
        // Initialize the view.
        LayoutInflater.from(context).inflate(R.layout.widget_sticker, this, true)
        this.setOnClickListener { view -> onClick(view) }
    }

    /**
     * A single instance is kept so that removeObserver in unsubscribe matches the object passed to
     * observe in bind.
     */
    private val stickerLiveData = Observer<StickerData?> { sticker -> onStickerChanged(sticker) }

    private fun setStickerData(sticker: StickerData?) {
        // A null sticker or URL loads nothing, so the previous image stays.
        sticker?.imageUrl?.let { url ->
            ImageLoader.load(findCachedView(ViewIds.widget_sticker_image) as ImageView, url)
        }
    }

    /**
     * Does nothing when no model is bound.
     */
    private fun onClick(view: View?) = vm?.notifySelected()

    // required bind method
    override fun bind(lifecycleOwner: LifecycleOwner, vm: StickerViewModel) {
        // Without this, a previously bound model would keep pushing its stickers into this view.
        unsubscribe()
        this.vm = vm
        // LiveData delivers an already set sticker once the owner is active, and the observer is
        // dropped when the owner is destroyed.
        vm.selectedSticker.observe(lifecycleOwner, stickerLiveData)
    }

    // required unsubscribe method
    override fun unsubscribe() {
        vm?.selectedSticker?.removeObserver(stickerLiveData)
        vm = null
    }

    override var vm: StickerViewModel?
        get() = viewModel
        set(value) {
            viewModel = value
        }

    private fun onStickerChanged(sticker: StickerData?) = setStickerData(sticker)

    private fun findCachedView(id: Int): View? {
        var out: View? = cache[id]

        // Misses are not stored, so a view that is absent now is looked up again on the next call.
        if (out == null) {
            out = findViewById(id)
            if (out != null) {
                cache[id] = out
            }
        }

        return out
    }
}
