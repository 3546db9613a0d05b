/*
 * Routes HighlightClickListener's three callbacks onto this interface's methods through default
 * overrides, so an implementer writes only onHashtagClicked, onPollSelected and onDotMenuClicked.
 */
package content

import wr.HighlightClickListener

/**
 * Taps on a post's text content, under the names a post's view model takes them: a hashtag, a
 * mention (by the mentioned user's id) and the "more" control.
 */
interface ContentListener : HighlightClickListener {
    fun onHashtagClicked(hashTag: String)

    fun onPollSelected(l: Long)

    fun onDotMenuClicked()

    override fun onHashtagClick(keyword: String) = onHashtagClicked(keyword)

    override fun onMentionClick(id: Long) = onPollSelected(id)

    override fun onMoreClick() = onDotMenuClicked()
}
