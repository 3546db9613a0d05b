package uk.co.valroro.disciple.core.service.mentions.dto

import uk.co.valroro.disciple.core.service.conversation.dto.FriendDto

/**
 * Users to mention, matching the name being typed.
 */
data class SearchUsersResponseDto(
        val users: List<FriendDto> = emptyList()
)
