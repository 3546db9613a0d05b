/*
 * Gson maps "gig" and "other" to these constants through @SerializedName.
 */
package uk.co.valroro.disciple.core.service.events.dto

import com.google.gson.annotations.SerializedName

enum class EventTypeDto {
    @SerializedName("gig")
    GIG,

    @SerializedName("other")
    OTHER
}
