/*
 * Names a likeable type, which is required, and its optional id.
 */
package uk.co.valroro.disciple.core.service.comments.dto

data class CommentLikeableDto (
        val likeableType: String,
        val likeableId: Long? = null
)
