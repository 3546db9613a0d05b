/*
 * Links a mentioned user id to nullable indices; equals compares the array by reference.
 */
package uk.co.valroro.disciple.core.service.comments.dto

data class CommentMentionDto(
        var userId: Long,
        var indices: IntArray?
)
