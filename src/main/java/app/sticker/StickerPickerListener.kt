/*
 * StickerController hands this listener to every StickerPack it builds, so one implementation
 * hears taps from all packs.
 */
package app.sticker

import uk.co.valroro.widgets.sticker.pack.StickerPackData
import uk.co.valroro.widgets.sticker.single.StickerData

/**
 * A sticker of an owned pack was chosen, or a pack not owned yet was tapped (to buy it).
 */
interface StickerPickerListener {
    fun onStickerSelected(stickerPack: StickerPackData, sticker: StickerData)

    fun onStickerPackSelected(it: StickerPackData)
}
