/*
 * Wraps the per-event RSVP entries under the JSON key event_rsvps.
 */
package uk.co.valroro.disciple.core.service.events.dto

import com.google.gson.annotations.SerializedName

data class EventsRsvpDto(
    @SerializedName("event_rsvps")
    val eventRsvps: List<EventRsvpDto>? = null
)
