/*
 * Describes a sticker pack by its id, texts and status, a thumbnail sticker, an optional product
 * name and its stickers.
 */
package uk.co.valroro.disciple.core.service.stickers.dto

data class StickerPackDto(
        val id: Long,
        val title: String,
        val description: String,
        val status: String,
        val thumbnail: StickerDto,
        val productName: String?,
        val stickers: Array<StickerDto>)
