/*
 * Maps Open Graph properties to fields through Gson's SerializedName, so a JSON key such as
 * og:title fills title.
 */
package uk.co.valroro.disciple.core.service.comments.dto

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so Kotlin emits a no-arg constructor and keys missing from the
 * JSON leave their fields as empty strings.
 */
class CommentOgMetadataDto(
        @SerializedName("og:url")
        val url: String = "",

        @SerializedName("og:type")
        val type: String = "",

        @SerializedName("og:image")
        val imageUrl: String = "",

        @SerializedName("og:title")
        val title: String = "",

        @SerializedName("og:site_name")
        val siteName: String = "",

        @SerializedName("og:description")
        val description: String = ""
)
