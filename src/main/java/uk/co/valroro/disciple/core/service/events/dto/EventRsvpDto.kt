/*
 * Holds the RSVP figures for one event, keyed by the string eventId.
 */
package uk.co.valroro.disciple.core.service.events.dto

import com.google.gson.annotations.SerializedName
import uk.co.valroro.disciple.core.service.account.dto.AccountDto

/**
 * The counts and the list are separate nullable fields, and nothing here ties the size of
 * goingFriends to goingFriendsCount.
 */
data class EventRsvpDto(
    @SerializedName("event_id")
    val eventId: String? = null,
    @SerializedName("going_friends_count")
    val goingFriendsCount: Int? = null,
    @SerializedName("going_users_count")
    val goingUsersCount: Int? = null,
    @SerializedName("going_friends")
    val goingFriends: List<AccountDto>? = null
)
