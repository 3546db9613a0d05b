package uk.co.valroro.disciple.core.service.members.dto

/**
 * One filter of the member search (e.g. a custom user field) and its fields.
 */
data class SearchFilter(
        val id: String,
        val name: String,
        val label: String? = null,
        val fields: List<FilterField> = emptyList()
)
