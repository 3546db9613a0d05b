/*
 * One encoding of a video, and any of its fields may be absent.
 */
package uk.co.valroro.disciple.core.service.posts.dto

data class VideoVersionDto(
        val baseUrl: String? = null,
        val thumbnailUrl: String? = null,
        val width: Int? = null,
        val height: Int? = null
)
