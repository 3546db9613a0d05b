/*
 * Groups one UrlIconDto per social platform, each held in its own non-null property.
 */
package uk.co.valroro.disciple.core.service.config.dto

data class UrlIconsDto(
    val facebook: UrlIconDto,
    val instagram: UrlIconDto,
    val soundcloud: UrlIconDto,
    val spotify: UrlIconDto,
    val linkedin: UrlIconDto,
    val twitter: UrlIconDto,
    val reddit: UrlIconDto,
)
