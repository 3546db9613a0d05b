/*
 * Data carrier for one archive image as Gson reads it from snake_case JSON keys. Every property is
 * nullable and defaults to null, so a missing key leaves that field null instead of failing the
 * parse.
 */
package app.archive

import com.google.gson.annotations.SerializedName

import org.joda.time.DateTime

/**
 * The image field holds another image of the same type, and ArchiveImageMapper.toPostImage maps it
 * recursively. The versions field is keyed by a version name.
 */
data class ArchiveImageDto(
        @SerializedName("id") val id: Long? = null,
        @SerializedName("hide_published_date") val hidePublishedDate: Boolean? = null,
        @SerializedName("versions") val versions: Map<String, ArchiveImageVersionDto>? = null,
        @SerializedName("file_url") val fileUrl: String? = null,
        @SerializedName("duration") val duration: Int? = null,
        @SerializedName("image") val image: ArchiveImageDto? = null,
        @SerializedName("title") val title: String? = null,
        @SerializedName("summary") val summary: String? = null,
        @SerializedName("published_at") val publishedAt: DateTime? = null,
        @SerializedName("display_url") val displayUrl: String? = null,
        @SerializedName("check_for_ad") val checkForAd: Boolean? = null
)
