/*
 * Contract by which a selected sticker's data is passed to a receiver.
 */
package app.sticker2

import uk.co.valroro.widgets.sticker.single.StickerData

interface StickerSelectionListener {
    fun onStickerSelected(sticker: StickerData)
}
