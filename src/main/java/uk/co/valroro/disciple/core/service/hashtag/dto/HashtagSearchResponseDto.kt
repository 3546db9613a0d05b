/*
 * Hashtags that match a search, each with its post count.
 */
package uk.co.valroro.disciple.core.service.hashtag.dto

data class HashtagSearchResponseDto(
        val hashtags: List<HashtagSearchItemDto> = emptyList()
)
