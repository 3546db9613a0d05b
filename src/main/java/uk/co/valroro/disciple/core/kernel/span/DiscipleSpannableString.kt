/*
 * Marks mentions and hashtags in a text with clickable spans and bold, colored spans. The
 * constructor NFC-normalizes the text and stores grapheme offsets from GraphemeClusters, but only
 * when there is at least one mention or hashtag. Callers then call setupMentions and setupHashtags
 * to place the spans. Mentions use their own indices, shifted through the stored offsets by
 * adjustOffset, while hashtags are found by searching the text. A click hands the tapped Mention
 * or Hashtag to the listener that was passed in.
 */
package uk.co.valroro.disciple.core.kernel.span

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import app.posts2.Hashtag
import app.posts2.Mention
import text.GraphemeClusters
import java.util.Locale

class DiscipleSpannableString(text: String, mentions: List<Mention>, hashtags: List<Hashtag>) :
    SpannableString(text) {

    interface MentionListener {
        fun onMentionClick(mention: Mention)
    }

    interface HashtagListener {
        fun onHashtagClick(hashtag: Hashtag)
    }

    var text: String
    var offsets: MutableList<Int>
    var parser: GraphemeClusters

    init {
        offsets = ArrayList()
        parser = GraphemeClusters()
        this.text = text
        // With nothing to mark, normalization and splitting are skipped, so offsets stays empty
        // and adjustOffset returns positions unchanged.
        if (!mentions.isEmpty() || !hashtags.isEmpty()) {
            this.text = parser.normalizeNfc(this.text)
            offsets = parser.splitGraphemes(this.text).toMutableList()
        }
    }

    fun setupHashtags(hashtags: List<Hashtag>?, listener: HashtagListener, color: Int) {
        val positions = mutableMapOf<String, Int>()

        var searchFrom: Int
        if (hashtags != null) {
            for (hashtag in hashtags) {
                val click = HashtagClickSpan(listener, hashtag)
                // Draws in the given color, bold on top of the current typeface and without
                // underline; mentions use the same styling.
                val coloring = object : ForegroundColorSpan(color) {
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = color
                        ds.isUnderlineText = false
                        ds.typeface = Typeface.create(ds.typeface, Typeface.BOLD)
                    }
                }
                searchFrom = 0
                if (positions.isNotEmpty() && positions.containsKey(hashtag.text)) {
                    searchFrom = positions[hashtag.text] ?: 0
                }
                // Matching lowercases the text and ignores case, so a tag with capitals still
                // matches.
                var index = text.lowercase(Locale.getDefault())
                    .indexOf(hashtag.text, searchFrom, true)
                if (index >= 0) {
                    var end = index + hashtag.text.length
                    if (end > text.length) {
                        end = text.length - 1
                    }
                    try {
                        // The click span ends one character before the color span: a 4-character
                        // tag found at 10 gets a click span over 10..13 and a color span over
                        // 10..14.
                        setSpan(click, index, end - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                        setSpan(coloring, index, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    } catch (e: IndexOutOfBoundsException) {
                        e.printStackTrace()
                    }
                    // Storing one past the match makes a repeated tag resume after it. For
                    // example, in "#a #a" the first "#a" is found at 0 and stores 1, so the next
                    // search starts at 1 and finds 3.
                    positions.put(hashtag.text, index + 1)
                }
            }
        }
    }


    fun setupMentions(mentions: List<Mention>, listener: MentionListener, color: Int) {
        for (mention in mentions) {

            val click = MentionClickSpan(listener, mention)
            val coloring = object : ForegroundColorSpan(color) {
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = color
                    ds.isUnderlineText = false
                    ds.typeface = Typeface.create(ds.typeface, Typeface.BOLD)
                }
            }
            // Indices hold the start and then the end; a null list throws here, before any span
            // for this mention is set.
            val start = adjustOffset(mention.indices!![0])
            val end = adjustOffset(mention.indices!![1]) + 1

            try {
                setSpan(click, start, end - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                setSpan(coloring, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Adds the stored offsets at indices 0 through position, where they exist, to position;
     * negative positions come back unchanged. Example: offsets [0, 1, 0] and position 2 give 2 + 0
     * + 1 + 0 = 3.
     */
    fun adjustOffset(position: Int): Int {
        var result: Int = position
        if (position >= 0) {
            for (i in 0..position) {
                try {
                    if (i < offsets.size) result += offsets[i]
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        return result
    }

    /**
     * Forwards clicks to the listener and paints with the paint's link color, without underline.
     */
    private class MentionClickSpan(
        private val listener: MentionListener,
        private val mention: Mention
    ) : ClickableSpan() {

        override fun onClick(widget: View) {
            listener.onMentionClick(mention)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = ds.linkColor
            ds.isUnderlineText = false
        }
    }

    private class HashtagClickSpan(
        private val listener: HashtagListener,
        private val hashtag: Hashtag
    ) : ClickableSpan() {

        override fun onClick(widget: View) {
            listener.onHashtagClick(hashtag)
        }

        override fun updateDrawState(ds: TextPaint) {
            // Leaves the paint unchanged; the color span styles the hashtag
        }
    }
}
