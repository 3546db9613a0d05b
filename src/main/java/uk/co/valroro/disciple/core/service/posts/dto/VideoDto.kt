/*
 * A video attached to a post, with its encodings, playlist url, ad check and thumbnail; id
 * defaults to 0 when absent.
 */
package uk.co.valroro.disciple.core.service.posts.dto

data class VideoDto(
        val id: Long = 0,
        val versions: VideoVersionsDto,
        val playlistUrl: String? = null,
        val checkForAd: Boolean = false,
        val thumbnailUrl: String? = null,
        val thumbnailDimensions: VideoThumbnailDimensionsDto
)
