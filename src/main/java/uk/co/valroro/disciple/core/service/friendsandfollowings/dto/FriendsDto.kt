package uk.co.valroro.disciple.core.service.friendsandfollowings.dto

import uk.co.valroro.disciple.core.service.common.MetaPaginationDto

/**
 * One page of followed or following users; meta.next is the url of the following page.
 */
data class FriendsDto(
        val users: List<FriendDto> = emptyList(),
        val meta: MetaPaginationDto? = null
)
