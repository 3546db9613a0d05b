package uk.co.valroro.disciple.core.service.members.dto

/**
 * The answer to joining a group: a pending request for a private group, or the membership's group
 * for an open one.
 */
data class GroupJoinRequestDto(
        val groupMembershipRequest: GroupMembershipRequestDto? = null,
        val groupMembership: GroupDto? = null
)
