package uk.co.valroro.disciple.core.service.common

/**
 * Paging info of a list response; next is the cursor of the following page, null on the last.
 */
data class MetaPaginationDto(
        val next: String? = null
)
