/*
 * Describes one image version's URLs, file extension, MIME type and size; width and height default
 * to 0 but may also be null.
 */
package uk.co.valroro.disciple.core.service.comments.dto

data class CommentImageVersionDto(
        var baseUrl: String? = null,
        var thumbnailUrl: String? = null,
        var extension: String? = null,
        var mimeType: String? = null,
        var width: Int? = 0,
        var height: Int? = 0
)
