/*
 * Carries a GIF through its webp image versions, which cannot be null.
 */
package uk.co.valroro.disciple.core.service.comments.dto

data class CommentWallGifDto(
    val webp: CommentImageVersionsDto
)
