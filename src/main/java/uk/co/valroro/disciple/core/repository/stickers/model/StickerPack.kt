package uk.co.valroro.disciple.core.repository.stickers.model

/**
 * A pack of stickers; productName is the store product that unlocks it, if it is sold.
 */
data class StickerPack(
        val id: Long,
        val title: String,
        val description: String,
        val status: String,
        val thumbnail: Sticker,
        val productName: String?,
        val stickers: List<Sticker>
)
