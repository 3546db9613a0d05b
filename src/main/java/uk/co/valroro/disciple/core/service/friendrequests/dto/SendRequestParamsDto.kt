/*
 * The body that asks for a friend request to go to one user.
 */
package uk.co.valroro.disciple.core.service.friendrequests.dto

/**
 * friendId is the id of the user who receives the request.
 */
data class SendRequestParamsDto(
        val friendId: Long
)
