package uk.co.valroro.disciple.core.service.friendsandfollowings.dto

/**
 * A user in a friends or followings list; relationship is the wire name, e.g. "friend".
 */
data class FriendDto(
        val id: Long? = null,
        val displayName: String? = null,
        val relationship: String? = null,
        val acceptsFriendsRequests: Boolean = false,
        val verified: Boolean = false,
        val avatar: FriendAvatarDto? = null,
        val friendsCount: Int = 0,
        val followersCount: Int = 0,
        val followedUsersCount: Int = 0,
        val postsCount: Int = 0,
        // A profile (GET /api/v1/accounts/{id}) also tells the viewer's follow, request and friendship.
        val followed: Boolean = false,
        val followable: Boolean = false,
        val friendRequest: uk.co.valroro.disciple.core.service.conversation.dto.FriendRequestDto? = null,
        val friendship: FriendDto? = null
)
