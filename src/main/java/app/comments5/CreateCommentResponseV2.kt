/*
 * Result of creating a comment: the new CommentV2, the owner comment id (default -1), an
 * attachment flag and an optional page of replies.
 */
package app.comments5

import app.comments3.CommentV2
import app.comments4.CommentsV2Response as CommentsPage

data class CreateCommentResponseV2(
    val comment: CommentV2,
    var ownerCommentId: Long? = -1,
    var hasAttachment: Boolean? = false,
    var repliesV2Response: CommentsPage? = null
)
