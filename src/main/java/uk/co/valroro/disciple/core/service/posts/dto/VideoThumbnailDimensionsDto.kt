package uk.co.valroro.disciple.core.service.posts.dto

/**
 * Size of a video's thumbnail in pixels.
 */
data class VideoThumbnailDimensionsDto(
        val width: Int,
        val height: Int
)
