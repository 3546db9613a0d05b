package uk.co.valroro.disciple.core.service.comments.dto

/**
 * Id and checkForAd have defaults; versions and thumbnail dimensions must be supplied.
 */
data class CommentVideoDto(
        val id: Long = 0,
        val versions: CommentVideoVersionsDto,
        val playlistUrl: String?,
        val checkForAd: Boolean = false,
        val thumbnailUrl: String?,
        val thumbnailDimensions: VideoThumbnailDimensionsDto
)
