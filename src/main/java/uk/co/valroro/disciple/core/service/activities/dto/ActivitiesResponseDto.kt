/*
 * Wraps a list of ActivityDto items as a single response object.
 */
package uk.co.valroro.disciple.core.service.activities.dto

data class ActivitiesResponseDto(
    val activities: List<ActivityDto>
)
