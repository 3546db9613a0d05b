package uk.co.valroro.disciple.core.service.posts.dto

/**
 * Reports a post, with the reason the user chose.
 */
data class ReportRequestDto(
        val reason: String,
        val postId: String
)
