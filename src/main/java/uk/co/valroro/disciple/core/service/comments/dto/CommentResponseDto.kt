/*
 * Wraps a single CommentDto under the key comment as one response body.
 */
package uk.co.valroro.disciple.core.service.comments.dto

data class CommentResponseDto(
        val comment: CommentDto
)
