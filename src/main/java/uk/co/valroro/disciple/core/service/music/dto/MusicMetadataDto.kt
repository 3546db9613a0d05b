package uk.co.valroro.disciple.core.service.music.dto

/**
 * The details of an album or track: texts, pictures, duration in milliseconds and the store links.
 */
data class MusicMetadataDto(
        val title: String? = null,
        val description: String? = null,
        val releaseDate: String? = null,
        val copyright: String? = null,
        val type: String? = null,
        val credits: String? = null,
        val coverImage: MusicArchiveImageDto? = null,
        val secondaryImage: MusicArchiveImageDto? = null,
        val thumbnail: MusicArchiveImageDto? = null,
        val duration: Int? = null,
        val androidSpotifyUrl: String? = null,
        val androidAppleMusicUrl: String? = null,
        val androidLinkUrl: String? = null,
        val linksAppearNative: Boolean = false,
        val linksShareable: Boolean = false
)
