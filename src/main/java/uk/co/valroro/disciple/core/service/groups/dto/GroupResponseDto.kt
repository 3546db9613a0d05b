/*
 * Wraps a single group in its "group" key.
 */
package uk.co.valroro.disciple.core.service.groups.dto

data class GroupResponseDto(
        val group: GroupDto
)
