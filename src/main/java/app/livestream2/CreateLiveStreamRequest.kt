/*
 * Gson request body for creating a live stream, holding the group key and a fixed type.
 */
package app.livestream2

import com.google.gson.annotations.SerializedName

class CreateLiveStreamRequest(
    @SerializedName("group_key") private val groupKey: String?,
) {
    @SerializedName("type") private val type: String = "bambuser"
}
