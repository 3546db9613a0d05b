/*
 * An avatar of a friend request's user, with its versions keyed by version name.
 */
package uk.co.valroro.disciple.core.service.friendrequests.dto

data class RequestUserAvatarDto(
        val id: Long? = null,
        val versions: Map<String, UserImageVersionDto> = emptyMap()
)
