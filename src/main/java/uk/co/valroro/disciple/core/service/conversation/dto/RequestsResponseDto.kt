/*
 * Pairs a list of friend requests with the shared pagination metadata.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

import uk.co.valroro.disciple.core.service.common.MetaPaginationDto

data class RequestsResponseDto (
        val friendRequests: List<FriendRequestDto>,
        val meta: MetaPaginationDto
)
