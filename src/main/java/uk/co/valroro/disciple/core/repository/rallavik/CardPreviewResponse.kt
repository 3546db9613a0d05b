/*
 * Gson fills these classes from the preview JSON. Every field defaults to null, so a missing key
 * stays null.
 */
package uk.co.valroro.disciple.core.repository.rallavik

import com.google.gson.annotations.SerializedName

/**
 * The link preview card that arrives on the external-link PubNub channel (Gson, snake_case keys).
 */
class CardPreviewResponse(val externalLink: ExternalLink? = null) {

    class ExternalLink(
        val ogMetadata: OgMetadata? = null,
        val canonicalUrl: String? = null
    )

    class OgMetadata(
        @SerializedName("og:url")
        val url: String? = null,
        @SerializedName("og:title")
        val title: String? = null,
        @SerializedName("og:image")
        val image: String? = null
    )
}
