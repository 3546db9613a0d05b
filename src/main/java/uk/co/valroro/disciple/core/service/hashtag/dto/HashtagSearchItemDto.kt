package uk.co.valroro.disciple.core.service.hashtag.dto

/**
 * A hashtag with the number of posts that carry it and a picture for it.
 */
data class HashtagSearchItemDto(
        val text: String,
        val count: Long = 0,
        val thumbnailUrl: String? = null
)
