/*
 * Holds one sticker's id with optional PNG and WebP image versions; the WebP version may be left
 * out and is then null.
 */
package uk.co.valroro.disciple.core.service.stickers.dto

import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto

data class StickerDto(
        val id: String,
        val png: CommonImageVersionsDto?,
        val webp: CommonImageVersionsDto? = null)
