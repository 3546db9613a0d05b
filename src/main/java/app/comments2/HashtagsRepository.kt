/*
 * Declares the callbacks the comment list uses to drive its view model. Implementations hold all
 * the state, and the interface imposes no call order.
 */
package app.comments2

import app.comments6.CommentViewModel

/**
 * What the comments screen's list asks of its view model (CommentController extends it): the
 * comments flag, reloading, a comment's replies, the active comment, the editor's results, and
 * opening the editor to edit or reply.
 */
interface HashtagsRepository {
    fun isCommentsFlagOn(): Boolean

    fun refresh()

    fun onLoadReplies(comment: CommentViewModel)

    fun onHideReplies(comment: CommentViewModel)

    fun onActiveCommentChanged(activeId: String?, collapsed: Boolean)

    fun onCommentPosted(activity: String?, postId: Long, commentId: Long, author: String)

    /**
     * Comment ids come as String when editing but as Long when posting or replying, so
     * implementations convert between the two forms.
     */
    fun onCommentEdited(activity: String?, commentId: String, text: CharSequence?, mentions: List<Long>)

    fun editComment(mediaUrl: String?, commentId: String, text: CharSequence?, mentions: List<Long>)

    fun openReplyEditor(mediaUrl: String?, commentId: Long, parentId: String, authorName: String)
}
