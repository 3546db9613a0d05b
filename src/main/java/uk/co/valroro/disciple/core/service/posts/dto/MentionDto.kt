package uk.co.valroro.disciple.core.service.posts.dto

/**
 * A mentioned user and the [start, end] character range of the mention in the text.
 */
data class MentionDto(
        val userId: Long,
        val indices: IntArray?
)
