/*
 * Defines a panel that follows typed text and offers mention or hashtag suggestions.
 */
package mention

interface MentionChooser {

  fun getText(): String?

  fun setActive(active: Boolean)

  fun showMentions(mentions: MutableList<Long>, id: Long)

  fun showHashtags(mentions: MutableList<Long>, id: Long)

  fun hide()

  fun reset()

}
