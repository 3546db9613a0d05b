package uk.co.valroro.disciple.core.service.posts.dto

/**
 * A post's call-to-action button; a secret button opens a product's purchase instead of the url.
 */
data class ActionButtonDto(
        val id: Int,
        val text: String? = null,
        val url: String? = null,
        val secret: Boolean = false,
        val productName: String? = null
)
