/*
 * Carries one event as Gson parses it from JSON, with its type, image versions and buttons nested
 * inside. Every field defaults to null, so a missing key leaves that field null.
 */
package uk.co.valroro.disciple.core.service.events.dto

import com.google.gson.annotations.SerializedName
import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto

/**
 * Because every parameter has a default, Kotlin also generates a no-argument constructor for this
 * class.
 */
data class EventDto(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("location")
    val location: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("venue")
    val venue: String? = null,
    @SerializedName("at")
    val at: String? = null,
    @SerializedName("has_time")
    val hasTime: Boolean? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("ticket_url")
    val ticketUrl: String? = null,
    @SerializedName("event_type")
    val eventType: EventTypeDto? = null,
    @SerializedName("images")
    val images: List<CommonImageVersionsDto>? = null,
    @SerializedName("buttons")
    val buttons: List<EventButtonDto>? = null,
    @SerializedName("rsvpable")
    val rsvpable: Boolean? = null
)
