/*
 * Wraps the friend request that was sent; both the request and its receiver are nullable, so
 * reading the receiver takes two null checks.
 */
package uk.co.valroro.disciple.core.service.friendrequests.dto

/**
 * The answer to sending a friend request: the request, with the user it went to.
 */
data class RequestResponseDto(
        val friendRequest: FriendRequest? = null
) {

    /**
     * Only the receiver of the request is read.
     */
    data class FriendRequest(
            val receiver: RequestUserDto? = null
    )
}
