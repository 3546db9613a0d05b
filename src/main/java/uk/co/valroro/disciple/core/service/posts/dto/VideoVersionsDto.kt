package uk.co.valroro.disciple.core.service.posts.dto

/**
 * A video's encodings; any quality may be missing while the video is still processed.
 */
data class VideoVersionsDto(
        val lowQuality: VideoVersionDto? = null,
        val mediumQuality: VideoVersionDto? = null,
        val highQuality: VideoVersionDto? = null
)
