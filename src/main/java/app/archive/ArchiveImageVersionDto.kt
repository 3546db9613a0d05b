/*
 * One named version of an image as Gson reads it. Every field may be null, and ArchiveImageMapper
 * skips any version whose base_url is null or blank.
 */
package app.archive

import com.google.gson.annotations.SerializedName

data class ArchiveImageVersionDto(
        @SerializedName("base_url") val baseUrl: String? = null,
        @SerializedName("thumbnail_url") val thumbnailUrl: String? = null,
        @SerializedName("extension") val extension: String? = null,
        @SerializedName("mime_type") val mimeType: String? = null,
        @SerializedName("width") val width: Int? = null,
        @SerializedName("height") val height: Int? = null
)
