/*
 * Describes a video by its id, versions, optional playlist and thumbnail URLs, thumbnail
 * dimensions and ad-check flag.
 */
package uk.co.valroro.disciple.core.service.comments.dto

import uk.co.valroro.disciple.core.service.posts.dto.VideoThumbnailDimensionsDto

/**
 * id defaults to 0 and checkForAd to false; versions and thumbnailDimensions have no default and
 * cannot be null.
 */
data class CommentVideoDto(
        val id: Long = 0,
        val versions: CommentVideoVersionsDto,
        val playlistUrl: String?,
        val checkForAd: Boolean = false,
        val thumbnailUrl: String?,
        val thumbnailDimensions: VideoThumbnailDimensionsDto
)
