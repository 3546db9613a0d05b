/*
 * Wraps the report the server created for a reported comment.
 */
package uk.co.valroro.disciple.core.service.comments.dto

import uk.co.valroro.disciple.core.service.posts.dto.ReportDto

data class ReportCommentResponseDto(
        val report: ReportDto
)
