/*
 * Lets a comment row call its host through one interface. Implementers supply the abstract
 * actions, and the default methods map the row's other callback names onto them, so each pair of
 * names ends in one implementation. Because the defaults only forward, overriding an abstract
 * method also changes the behaviour of its alias.
 */
package app.comments6

import android.app.Activity
import app.dotmenu.DotMenuController
import app.dotmenu.DotMenuItem
import app.posts2.PostMedia
import link.CommentLinkViewModel

/**
 * What a comment row asks of its host: open its media, like it, open its menu or replies, follow
 * its link. CommentViewModel calls some of these under the names of the defaults below.
 */
interface BaseCommentActions {
    fun onAttachmentsPicked(commentWidgetVM: CommentViewModel, allImages: List<PostMedia>, index: Int)

    fun onDetach()

    /**
     * Also reached through onCommentOpened, which the reply button uses.
     */
    fun onCommentTapped(comment: CommentViewModel)

    /**
     * like is the comment's current liked state; the request asks for the opposite.
     */
    fun toggleLike(commentWidgetVM: CommentViewModel, like: Boolean)

    fun onMenuOpened(commentWidgetVM: CommentViewModel, menu: DotMenuController)

    fun onMenuItemSelected(
        activity: Activity,
        commentWidgetVM: CommentViewModel,
        menu: DotMenuController,
        item: DotMenuItem,
        isPostMenu: Boolean?,
        anchor: IntArray
    )

    fun onLinkClicked(commentWidgetVM: CommentViewModel, link: CommentLinkViewModel)

    /**
     * Also reached through onCommentClicked, which the replies text uses.
     */
    fun onRepliesClicked(comment: CommentViewModel)

    /**
     * Forwards the same arguments, so overriding only onAttachmentsPicked covers both names.
     */
    fun onImagesClicked(commentWidgetVM: CommentViewModel, allImages: List<PostMedia>, index: Int) =
        onAttachmentsPicked(commentWidgetVM, allImages, index)

    /**
     * Forwards every argument unchanged, including a null isPostMenu and the anchor array.
     */
    fun onItemPopupRequested(
        activity: Activity,
        commentWidgetVM: CommentViewModel,
        menu: DotMenuController,
        item: DotMenuItem,
        isPostMenu: Boolean?,
        anchor: IntArray
    ) = onMenuItemSelected(activity, commentWidgetVM, menu, item, isPostMenu, anchor)

    // The like button: liked is the comment's current state.
    fun onExpandReplies(commentWidgetVM: CommentViewModel, liked: Boolean) = toggleLike(commentWidgetVM, liked)

    // The replies text opens the replies.
    fun onCommentClicked(comment: CommentViewModel) = onRepliesClicked(comment)

    // The reply button opens the editor to reply to this comment.
    fun onCommentOpened(comment: CommentViewModel) = onCommentTapped(comment)
}
