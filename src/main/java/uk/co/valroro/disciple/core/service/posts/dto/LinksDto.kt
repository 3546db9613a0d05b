/*
 * Holds a post's optional linked image and whether that image may be shared.
 */
package uk.co.valroro.disciple.core.service.posts.dto

/**
 * Links attached to a post; image is the post's linked image.
 */
data class LinksDto(
        val image: Image? = null
) {
    data class Image(
            val url: String? = null,
            val shareable: Boolean = false
    )
}
