package uk.co.valroro.disciple.core.service.hashtag.dto

/**
 * The hashtags the user follows.
 */
data class HashTagFollowingResponseDto(
        val hashtags: List<HashtagSearchItemDto> = emptyList()
)
