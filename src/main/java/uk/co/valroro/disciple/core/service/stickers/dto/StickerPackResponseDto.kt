/*
 * Wraps a list of sticker packs in a single object.
 */
package uk.co.valroro.disciple.core.service.stickers.dto

data class StickerPackResponseDto(val stickerPacks: List<StickerPackDto>)
