package uk.co.valroro.disciple.core.service.groups.dto

/**
 * A user's request to join a group.
 */
data class GroupMembershipRequestDto(
        val group: GroupDto?,
        val user: FriendDto
)
