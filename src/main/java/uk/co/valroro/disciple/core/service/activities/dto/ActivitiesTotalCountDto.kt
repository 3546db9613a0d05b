/*
 * Holds one integer, totalCount, as a response data object.
 */
package uk.co.valroro.disciple.core.service.activities.dto

data class ActivitiesTotalCountDto(
    val totalCount: Int
)
