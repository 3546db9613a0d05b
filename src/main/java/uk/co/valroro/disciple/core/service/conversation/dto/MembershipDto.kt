/*
 * Links a member user to the id of the last message they read.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

data class MembershipDto(
        val lastReadMessageId: String,
        val user: FriendDto
)
