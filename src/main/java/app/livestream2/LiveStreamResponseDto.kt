/*
 * Gson model of a live stream API response; the livestream object may be absent.
 */
package app.livestream2

import com.google.gson.annotations.SerializedName

data class LiveStreamResponseDto(
    @SerializedName("livestream")
    val livestream: LivestreamDto? = null,
)
