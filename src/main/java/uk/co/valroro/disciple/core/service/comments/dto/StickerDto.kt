package uk.co.valroro.disciple.core.service.comments.dto

/**
 * A sticker posted as a comment, with its png and webp images.
 */
data class StickerDto(
        val id: String,
        val png: CommentImageVersionsDto? = null,
        val webp: CommentImageVersionsDto? = null
)
