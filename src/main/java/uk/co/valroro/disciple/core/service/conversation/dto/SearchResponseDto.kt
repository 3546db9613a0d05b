/*
 * Pairs a list of users found by a search with the shared pagination metadata.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

import uk.co.valroro.disciple.core.service.common.MetaPaginationDto

data class SearchResponseDto (
        val users: List<FriendDto>,
        val meta: MetaPaginationDto
)
