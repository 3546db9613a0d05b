/*
 * Holds one user's RSVP to an event, read from JSON via Gson; eventId is a String while id and
 * userId are Int.
 */
package uk.co.valroro.disciple.core.service.events.dto

import com.google.gson.annotations.SerializedName

import events.RsvpState

/**
 * Every field is nullable, so absent JSON keys yield null.
 */
data class UserEventRsvpDto(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("user_id") val userId: Int? = null,
    @SerializedName("event_id") val eventId: String? = null,
    @SerializedName("value") val value: RsvpState? = null
)
