package uk.co.valroro.disciple.core.service.giphy.dto

/**
 * A page of Giphy search or trending results.
 */
data class GiphySearchResultDto(
        val data: List<GifResultDto> = emptyList()
)
