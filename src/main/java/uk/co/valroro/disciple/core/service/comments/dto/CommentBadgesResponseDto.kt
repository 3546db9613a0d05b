/*
 * Holds one badge list per comment id. Both lists default to empty, so a comment without badges
 * gets an empty list rather than null.
 */
package uk.co.valroro.disciple.core.service.comments.dto

import uk.co.valroro.disciple.core.kernel.model.value.Badge

/**
 * The badges of the authors of the asked-for comments, per comment.
 */
data class CommentBadgesResponseDto(
        val badges: List<CommentBadgeDto> = emptyList()
) {

    data class CommentBadgeDto(
            val commentId: String,
            val badges: List<Badge> = emptyList()
    )
}
