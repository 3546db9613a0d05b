/*
 * Holds the sticker for one StickerView and reports taps to an optional listener. setSticker
 * publishes the sticker and copies its id, and notifySelected forwards the sticker only after one
 * has been set.
 */
package app.sticker2

import androidx.lifecycle.MutableLiveData
import model.Identifiable
import uk.co.valroro.widgets.sticker.single.StickerData

class StickerViewModel(
    val listener: StickerSelectionListener? = null
) : Identifiable {
    val selectedSticker = MutableLiveData<StickerData>()    // start null, wait for sticker assignment

    /**
     * Stays empty until setSticker is called.
     */
    override var id: String = ""

    fun notifySelected() {
        selectedSticker.value?.let {
            listener?.onStickerSelected(it)
        }
    }

    fun setSticker(sticker: StickerData) {
        selectedSticker.value = sticker
        id = sticker.id
    }
}
