package app.sticker2

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.glide.loadImg
import app.lifecycle.ViewModelView
import config.ViewIds
import uk.co.valroro.odins.R
import uk.co.valroro.widgets.sticker.single.StickerData

/**
 * Views are cached by id after the first lookup, so the cache assumes the inflated layout is never
 * swapped.
 */
class StickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr),
    ViewModelView<StickerViewModel> {
    private val cache: MutableMap<Int, View> = LinkedHashMap()
    private var viewModel: StickerViewModel? = null

    init {
        // Initialize the view.
        LayoutInflater.from(context).inflate(R.layout.widget_sticker, this, true)
        this.setOnClickListener { view -> onClick(view) }
    }

    /**
     * One shared observer instance is kept so unsubscribe can remove exactly what bind added.
     */
    private val stickerLiveData = Observer<StickerData?> { sticker -> onStickerChanged(sticker) }

    private fun setStickerData(sticker: StickerData?) {
        // A null sticker or null image URL leaves the previous image in place.
        sticker?.imageUrl?.let { url ->
            (findCachedView(ViewIds.widget_sticker_image) as ImageView).loadImg(url)
        }
    }

    private fun onClick(view: View?) = getVm()?.notifySelected()

    // required bind method
    override fun bind(lifecycleOwner: LifecycleOwner, vm: StickerViewModel) {
        // Detaches any earlier view model first, so a recycled view never observes two models.
        unsubscribe()
        setVm(vm)
        vm.selectedSticker.observe(lifecycleOwner, stickerLiveData)
    }

    // required unsubscribe method
    override fun unsubscribe() {
        getVm()?.selectedSticker?.n(stickerLiveData)
        setVm(null)
    }

    override fun getVm() = viewModel

    override fun setVm(vm: StickerViewModel?) {
        viewModel = vm
    }

    private fun onStickerChanged(sticker: StickerData?) = setStickerData(sticker)

    private fun findCachedView(id: Int): View? {
        var out: View? = cache[id]

        // Lookups that miss are not cached and are retried on each call.
        if (out == null) {
            out = findViewById(id)
            if (out != null) {
                cache[id] = out
            }
        }

        return out
    }
}
