/*
 * One page of member search results, with paging info and a text describing the search.
 */
package uk.co.valroro.disciple.core.service.members.dto

data class SearchMembersResponseDto(
        val results: List<SearchMemberDto> = emptyList(),
        val meta: MembersMetaDto = MembersMetaDto(),
        val searchDescription: String = ""
)
