/*
 * Lets the comment presenter call back into its host screen to change highlighting, remove
 * comments, reload the post and open replies.
 */
package app.comments2

import app.comments6.CommentViewModel

interface CommentController : HashtagsRepository {

    val postId: Long

    fun setHighlightedComment(commentId: String?, isUpdate: Boolean)

    fun deleteComment(comment: CommentViewModel)

    fun refreshPost()

    fun openReplies(comment: CommentViewModel)

    fun areCommentsEnabled(): Boolean
}
