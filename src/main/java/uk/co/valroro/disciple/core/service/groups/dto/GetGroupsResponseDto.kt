/*
 * Lists groups as the API returns them, one GroupDto each.
 */
package uk.co.valroro.disciple.core.service.groups.dto

data class GetGroupsResponseDto(
        val groups: List<GroupDto> = emptyList()
)
