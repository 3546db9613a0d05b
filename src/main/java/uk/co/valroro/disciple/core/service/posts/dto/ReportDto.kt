package uk.co.valroro.disciple.core.service.posts.dto

/**
 * A report as the server stored it: who reported what (type and id) and why.
 */
data class ReportDto(
        val id: Long,
        val authorId: Long,
        val reportableType: String? = null,
        val reportableId: Long,
        val reason: String? = null
)
