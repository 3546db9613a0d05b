package uk.co.valroro.disciple.core.service.members.dto

/**
 * A request to join a group, by the user.
 */
data class GroupMembershipRequestDto(
        val group: GroupDto,
        val user: ParticipantDto
)
