/*
 * Request body for creating a comment, serialized by Gson. externalLinkUrl is sent as
 * external_link_url, and the other fields go under their property names, such as gif_ids.
 */
package app.comments5

import com.google.gson.annotations.SerializedName

data class CreateCommentRequest(
    val content: String? = null,
    val subscriberOnly: Boolean = false,
    var images: MutableList<String> = mutableListOf(),
    var videos: MutableList<String> = mutableListOf(),
    var gif_ids: MutableList<String> = mutableListOf(),
    var gif_provider: String? = null,
    var mediaType: String? = null,
    var stickerId: String? = null,
    var mentions: List<Long>? = null,
    @SerializedName("external_link_url")
    var externalLinkUrl: String? = null
)
