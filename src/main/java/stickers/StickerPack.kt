/*
 * Pairs a pack with its ownership and the picker's listener; StickerPageView reads all three to
 * decide where a tap goes.
 */
package stickers

import app.sticker.StickerPickerListener
import uk.co.valroro.widgets.sticker.pack.StickerPackData

/**
 * One page of the sticker picker: the pack, whether the account owns it, and where a tap goes.
 */
class StickerPack(val data: StickerPackData, val owned: Boolean, val listener: StickerPickerListener) {
    /**
     * A pack without a cover sticker gives an empty string.
     */
    fun iconUrl(): String = data.coverSticker?.imageUrl.orEmpty()

    /** A pack not owned yet carries the indicator (it is offered for sale). */
    fun hasIndicator(): Boolean = !owned
}
