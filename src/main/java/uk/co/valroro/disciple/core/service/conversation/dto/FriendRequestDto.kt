/*
 * Holds one friend request: its numeric id, its state as a string, and the sending and receiving
 * users.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

data class FriendRequestDto(
        val id: Long,
        val state: String,
        val sender: RequestUserDto,
        val receiver: RequestUserDto
)
