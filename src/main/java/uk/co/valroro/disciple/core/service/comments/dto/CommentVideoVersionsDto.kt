/*
 * Groups low, medium and high quality video renditions, and any of them may be null.
 */
package uk.co.valroro.disciple.core.service.comments.dto

data class CommentVideoVersionsDto(
    val lowQuality: CommentVideoVersionDto? = null,
    val mediumQuality: CommentVideoVersionDto? = null,
    val highQuality: CommentVideoVersionDto? = null
)
