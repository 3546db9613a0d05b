package uk.co.valroro.disciple.core.service.common

/**
 * One version of an image as the API sends it; any field may be missing.
 */
data class CommonImageVersionDto(
        var baseUrl: String? = null,
        var thumbnailUrl: String? = null,
        var extension: String? = null,
        var mimeType: String? = null,
        var width: Int? = 0,
        var height: Int? = 0
)
