package uk.co.valroro.disciple.core.service.mentions.dto

/**
 * Hashtag suggestions for the text being typed.
 */
data class SearchHashtagsResponseDto(
        val hashtags: List<HashtagSearchItemDto> = emptyList()
)
