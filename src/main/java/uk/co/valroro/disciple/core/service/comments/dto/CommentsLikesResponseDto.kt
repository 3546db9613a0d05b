/*
 * Wraps a required list of CommentLikeableDto entries as a likes response.
 */
package uk.co.valroro.disciple.core.service.comments.dto

data class CommentsLikesResponseDto(
    val likes: List<CommentLikeableDto>
)
