package uk.co.valroro.disciple.core.service.posts.dto

/**
 * A hashtag, e.g. "#music", and its [start, end] character range in the text.
 */
data class HashtagDto(
        val text: String,
        val indices: IntArray?
)
