/*
 * One page of join requests; meta defaults to an empty MetaPaginationDto, not null.
 */
package uk.co.valroro.disciple.core.service.groups.dto

import uk.co.valroro.disciple.core.service.common.MetaPaginationDto

/**
 * Each entry pairs the group with the user who asked to join.
 */
data class GroupMembershipRequestsResponseDto(
        val groupMembershipRequests: List<GroupMembershipRequestDto> = emptyList(),
        val meta: MetaPaginationDto = MetaPaginationDto()
)
