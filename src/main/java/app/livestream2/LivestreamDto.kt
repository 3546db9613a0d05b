/*
 * Gson model of a livestream record; each field maps its snake_case JSON key and defaults to null.
 */
package app.livestream2

import com.google.gson.annotations.SerializedName

data class LivestreamDto(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("group_key") private val groupKey: String? = null,
    @SerializedName("resource_uri") val resourceUri: String? = null,
    @SerializedName("broadcast_application_id") val broadcastApplicationId: String? = null,
    @SerializedName("view_application_id") val viewApplicationId: String? = null)
