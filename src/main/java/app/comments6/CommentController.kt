/*
 * Declares the callbacks a comment row can send to its controller: actions by comment id, menu and
 * like taps, selection changes, dot-menu actions, permission results for a menu action, and taps
 * on linked components. It also inherits everything from BaseCommentActions and ActionListener.
 */
package app.comments6

import android.app.Activity
import app.actions.ActionListener
import app.dotmenu.DotMenuController
import app.dotmenu.DotMenuItem
import link.CommentLinkViewModel

interface CommentController
    : BaseCommentActions,
    ActionListener {
    fun onCommentIdAction(id: Long)

    fun onCommentMenu(item: CommentViewModel)

    fun onCommentLike(item: CommentViewModel)

    fun onCommentSelectedChange(
        item: CommentViewModel,
        selected: Boolean
    )

    fun onCommentAction(
        item: CommentViewModel,
        controller: DotMenuController
    )

    fun onCommentPermissionResult(
        activity: Activity,
        item: CommentViewModel,
        controller: DotMenuController,
        action: DotMenuItem,
        granted: Boolean?,
        grantResults: IntArray
    )

    fun onCommentComponentAction(
        item: CommentViewModel,
        action: CommentLinkViewModel
    )
}
