package uk.co.valroro.disciple.core.service.friendsandfollowings.dto

/**
 * A user's avatar with its versions keyed by version name.
 */
data class FriendAvatarDto(
        val id: Long? = null,
        val versions: Map<String, FriendsImageVersionDto> = emptyMap()
)
