/*
 * Routes the paragraph's highlight callbacks and the comment view model's author tap into the
 * three abstract handlers. An implementer therefore writes only onUserClicked, onHashTagClicked
 * and onReplyClicked.
 */
package app.actions

import wr.HighlightClickListener

/**
 * Taps on users, hashtags and reply buttons inside a comment. The paragraph's mention and hashtag
 * taps arrive here too.
 */
interface ActionListener : HighlightClickListener {
    fun onUserClicked(userId: Long)

    fun onHashTagClicked(hashTag: String)

    fun onReplyClicked(commentId: Long)

    // The comment view model reports an author tap under this name.
    fun onAuthorClicked(userId: Long) = onUserClicked(userId)

    override fun onMentionClick(id: Long) = onUserClicked(id)

    override fun onHashtagClick(keyword: String) = onHashTagClicked(keyword)

    /**
     * By default, a tap on more does nothing.
     */
    override fun onMoreClick() {}
}
