/*
 * Wraps a single FriendDto under a field named friend.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

data class FriendResponseDto(
        val friend: FriendDto
)
