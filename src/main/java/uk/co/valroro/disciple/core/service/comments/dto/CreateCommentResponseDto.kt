/*
 * Wraps exactly one non-null CommentDto as the response to creating a comment.
 */
package uk.co.valroro.disciple.core.service.comments.dto

data class CreateCommentResponseDto(
    val comment: CommentDto
)
