package uk.co.valroro.disciple.core.service.comments.dto

/**
 * The author of a comment.
 */
data class CommentAuthorDto(
        val id: Long,
        val displayName: String? = null,
        val verified: Boolean = false,
        val avatar: CommentImageVersionsDto? = null
)
