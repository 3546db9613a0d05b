package uk.co.valroro.disciple.core.service.config.dto

/**
 * Icon shown for one social network's links; second is the icon's image URL.
 */
data class UrlIconDto(
        val second: String? = null
)
