/*
 * Holds the metadata block of an archive item as Gson reads it from snake_case JSON keys. Every
 * property is nullable and defaults to null, so absent keys never stop the parse.
 */
package app.archive

import com.google.gson.annotations.SerializedName

/**
 * releaseDate stays a raw string, while ArchiveImageDto.publishedAt is a DateTime. The
 * single-image fields reuse ArchiveImageDto, so each one can nest a further image. The two links
 * flags have three states here, and ArchiveMetadataMapper turns null into false.
 */
data class ArchiveMetadataDto(
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("upc") val upc: String? = null,
    @SerializedName("isrc") val isrc: String? = null,
    @SerializedName("artists_names") val artistsNames: List<String>? = null,
    @SerializedName("release_date") val releaseDate: String? = null,
    @SerializedName("copyright") val copyright: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("credits") val credits: String? = null,
    @SerializedName("cover_image") val coverImage: ArchiveImageDto? = null,
    @SerializedName("secondary_image") val secondaryImage: ArchiveImageDto? = null,
    @SerializedName("images") val images: ArchiveMetaImagesDto? = null,
    @SerializedName("thumbnail") val thumbnail: ArchiveImageDto? = null,
    @SerializedName("artwork") val artwork: List<ArchiveImageDto>? = null,
    @SerializedName("duration") val duration: Int? = null,
    @SerializedName("android_spotify_url") val androidSpotifyUrl: String? = null,
    @SerializedName("android_apple_music_url") val androidAppleMusicUrl: String? = null,
    @SerializedName("android_link_url") val androidLinkUrl: String? = null,
    @SerializedName("links_appear_native") val linksAppearNative: Boolean? = null,
    @SerializedName("links_shareable") val linksShareable: Boolean? = null
)
