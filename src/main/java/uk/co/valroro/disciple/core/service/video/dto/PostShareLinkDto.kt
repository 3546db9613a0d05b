package uk.co.valroro.disciple.core.service.video.dto

/**
 * A shareable link to a post, with the post it opens and its code.
 */
data class PostShareLinkDto(
        val url: String,
        val postId: Long,
        val code: String
)
