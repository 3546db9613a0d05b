/*
 * Pairs one sticker with the sticker pack that holds it.
 */
package app.comments6

import uk.co.valroro.widgets.sticker.pack.StickerPackData
import uk.co.valroro.widgets.sticker.single.StickerData

data class StickerInPackV2(
    val stickerPack: StickerPackData,
    val sticker: StickerData,
)
