package uk.co.valroro.disciple.core.service.friendaccount.dto

import uk.co.valroro.disciple.core.service.friendsandfollowings.dto.FriendDto

/**
 * Another user's profile.
 */
data class FriendResponseDto(
        val user: FriendDto
)
