/*
 * A mention tap reports the user id; a hashtag tap reports the keyword.
 */
package wr

/**
 * Taps on a paragraph's mentions, hashtags and its "more" control.
 */
interface HighlightClickListener {
    fun onMentionClick(id: Long)
    fun onHashtagClick(keyword: String)
    fun onMoreClick()
}
