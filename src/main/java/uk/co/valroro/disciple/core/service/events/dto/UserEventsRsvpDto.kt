/*
 * Wraps the list of RSVPs found under the event_rsvps JSON key.
 */
package uk.co.valroro.disciple.core.service.events.dto

import com.google.gson.annotations.SerializedName

data class UserEventsRsvpDto(
    @SerializedName("event_rsvps") val eventRsvps: List<UserEventRsvpDto>? = null
)
