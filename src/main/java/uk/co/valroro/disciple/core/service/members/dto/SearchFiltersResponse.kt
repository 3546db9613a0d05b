package uk.co.valroro.disciple.core.service.members.dto

/**
 * The body of GET /api/v2/member_search/schema; nothing in it is read yet.
 */
class SearchFiltersResponse
