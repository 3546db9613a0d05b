package uk.co.valroro.disciple.core.service.comments.dto

/**
 * Reports a comment, with the reason the user chose.
 */
data class ReportCommentRequestDto(
        val reason: String,
        val commentId: String
)
