/*
 * Pairs an array of wrapped friends with conversation metadata in one response.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

data class FriendsListResponseDto(
        val friendships: Array<FriendResponseDto>,
        val meta: ConversationMetaDto
)
