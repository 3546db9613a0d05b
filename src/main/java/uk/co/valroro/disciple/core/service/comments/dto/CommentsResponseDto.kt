/*
 * Pairs a list of comments with pagination metadata, and both are required.
 */
package uk.co.valroro.disciple.core.service.comments.dto

import uk.co.valroro.disciple.core.service.common.MetaPaginationDto as MetaPaginationDto2

data class CommentsResponseDto(
    val meta: MetaPaginationDto2,
    val comments: List<CommentDto>
)
