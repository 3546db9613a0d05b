/*
 * Pairs a list of reply CommentDto objects with pagination metadata from the common package,
 * imported under the alias MetaPaginationDto2.
 */
package uk.co.valroro.disciple.core.service.comments.dto

import uk.co.valroro.disciple.core.service.common.MetaPaginationDto as MetaPaginationDto2

class CommentRepliesResponseDto(
        val meta: MetaPaginationDto2,
        val replies: List<CommentDto>
)
