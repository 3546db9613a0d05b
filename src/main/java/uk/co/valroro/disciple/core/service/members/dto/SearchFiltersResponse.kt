package uk.co.valroro.disciple.core.service.members.dto

/**
 * The member search schema (GET /api/v2/member_search/schema): the filters the search offers.
 */
data class SearchFiltersResponse(
        val filters: List<SearchFilter> = emptyList()
)
