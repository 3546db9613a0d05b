package uk.co.valroro.disciple.core.service.friendrequests.dto

/**
 * The sender or receiver of a friend request.
 */
data class RequestUserDto(
        val id: Long? = null,
        val displayName: String? = null,
        val relationship: String? = null,
        val acceptsFriendsRequests: Boolean = false,
        val verified: Boolean = false,
        val avatar: RequestUserAvatarDto? = null
)
