package uk.co.valroro.disciple.core.service.music.dto

import org.joda.time.DateTime

/**
 * A file of the archive (image, track or document) with its image versions; image is the file's
 * own picture, if any.
 */
data class MusicArchiveImageDto(
        val id: Long,
        val hidePublishedDate: Boolean = false,
        val versions: Map<String, MusicImageVersionDto> = emptyMap(),
        val fileUrl: String? = null,
        val duration: Int? = null,
        val image: MusicArchiveImageDto? = null,
        val title: String? = null,
        val summary: String? = null,
        val publishedAt: DateTime? = null,
        val displayUrl: String? = null,
        val checkForAd: Boolean = false
)
