package uk.co.valroro.disciple.core.service.members.dto

/**
 * Paging info of a member list: the next page's url and how many members there are in all.
 */
data class MembersMetaDto(
        val next: String? = null,
        val totalCount: Int? = null
)
