/*
 * Receives the comment link view model whose preview was tapped.
 */
package images

import link.CommentLinkViewModel

/**
 * Taps on the link preview of a comment.
 */
interface ImageClickListener {
    fun onLinkClicked(linkWidgetVM: CommentLinkViewModel)
}
