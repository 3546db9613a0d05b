/*
 * One GIF of a Giphy result, with its renditions in images.
 */
package uk.co.valroro.disciple.core.service.giphy.dto

/**
 * id is the only field that must be present.
 */
data class GifResultDto(
        val id: String,
        val url: String? = null,
        val images: GiphyUrlSetDto? = null
)
