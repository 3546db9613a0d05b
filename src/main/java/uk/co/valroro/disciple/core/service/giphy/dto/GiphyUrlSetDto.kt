package uk.co.valroro.disciple.core.service.giphy.dto

/**
 * The renditions of a GIF the app uses; the field names are Giphy's own keys.
 */
data class GiphyUrlSetDto(
        val original: GiphyImageDto? = null,
        val fixed_height_downsampled: GiphyImageDto? = null,
        val fixed_height_small_still: GiphyImageDto? = null
)
