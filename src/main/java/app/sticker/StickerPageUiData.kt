package app.sticker

import stickers.StickerPack

/**
 * selectedPack is an index into urls and is used as the pager position.
 */
data class StickerPageUiData(
    var selectedPack: Int,
    var urls: List<StickerPack>
)
