package uk.co.valroro.disciple.core.service.members.dto

/**
 * One member search result with the lines shown under the name.
 */
data class SearchMemberDto(
        val user: ParticipantDto,
        val title: String = "",
        val longSubtitle: String? = null,
        val shortSubtitle: String? = null
)
