/*
 * Turns raw post text into styled, clickable text and publishes it through a LiveData that
 * ParagraphWidget observes. applyText records the text, its highlights and the ids of mention
 * highlights, then runs process either synchronously or on the io scheduler, with the result
 * delivered on the main thread. process places mention spans using offsets adjusted by grapheme
 * data and places hashtag spans by searching the text. It also turns web URLs into bold,
 * non-underlined links and may append a colored " (Edited)" suffix. Clicks on highlights and on
 * "show more" go to the optional HighlightClickListener, and failures of the background run land
 * in errorLiveData.
 */
package uk.co.valroro.widgets.paragraph

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.Log
import android.view.View
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers as Schedulers2
import text.GraphemeClusters
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import core.either.toBasicError
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import wr.Highlight
import wr.HighlightClickListener
import java.util.Locale

class ParagraphWidgetVM(private val listener: HighlightClickListener? = null) {
    private val textLiveData: MutableLiveData<CharSequence> = MutableLiveData()
    fun textLiveData() = textLiveData
    private val errorLiveData: MutableLiveData<BasicError> = MutableLiveData()
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Consulted together with appendEdited in process; both must be true for the suffix to appear.
     */
    private var showEdited: Boolean = true
    private val textProcessor = GraphemeClusters()

    var originalText: String? = null
        private set
    fun getText() = originalText
    /**
     * Written by process as a side effect whenever highlights are present, and read by
     * adjustOffset during the same call.
     */
    private var offsets: List<Int> = mutableListOf()

    private var highlights: List<Highlight> = emptyList()

    var ids: List<Long> = emptyList()
        private set

    fun setEditedVisible(visible: Boolean) {
        showEdited = visible
    }

    fun applyText(color: Int, text: String, appendEdited: Boolean, highlights: List<Highlight>, immediate: Boolean) {
        this.originalText = text
        this.highlights = highlights
        // Only Mention highlights contribute ids, kept in their original order.
        val ids = highlights.filter { it is Highlight.Mention }.map { (it as Highlight.Mention).id() }.toList()
        this.ids = ids
        // With immediate, the text is computed on the calling thread and set directly, so this
        // path must run on the main thread, as LiveData.setValue requires.
        if (immediate) {
            this.textLiveData.setValue(process(color, text, appendEdited, highlights))
        } else {
            // Deferred path: the subscription is kept in disposables, and an exception in process
            // reaches onError instead of the text LiveData.
            disposables.add(Observable.fromCallable {
                process(
                    color, text, appendEdited, highlights
                )
            }.subscribeOn(Schedulers2.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    this.textLiveData.setValue(it)
                }, {
                    onError(it)
                })
            )
        }
    }

    private fun process(
        color: Int,
        text: String,
        appendEdited: Boolean,
        highlights: List<Highlight>
    ): CharSequence {
        var newText: String = text
        // Grapheme data is only needed to position highlights, so the text is normalized and split
        // only when some are present; otherwise newText stays the raw text.
        if (highlights.isNotEmpty()) {
            newText = textProcessor.normalizeNfc(text)
            offsets = textProcessor.splitGraphemes(newText)
        }
        val keywordCounts = mutableMapOf<String, Int>()
        // Spans are attached to this spannable, built from the original text rather than from
        // newText.
        val normalText = SpannableString(text)
        var finalCharSequence: Spannable = normalText
        // Shadows the text parameter: from here on, text is the " (Edited)" suffix, colored across
        // its whole length.
        val text = SpannableStringBuilder(" (Edited)");
        val editedHighlight = ForegroundColorSpan(color)
        text.setSpan(editedHighlight, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        highlights.forEach { highlight ->

            val foregroundColorSpan = object : ForegroundColorSpan(
                highlight.color()
            ) {
                // Forces the highlight color, no underline and bold, whatever other spans set.
                override fun updateDrawState(ds: TextPaint) {
                    ds.setColor(highlight.color());
                    ds.setUnderlineText(false);
                    ds.setTypeface(Typeface.create(ds.getTypeface(), Typeface.BOLD));
                }
            }

            val clickSpan = object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    // Only mentions take the paint's link color; hashtags keep the color drawn by
                    // the foreground span.
                    if (highlight is Highlight.Mention) {
                        ds.color = ds.linkColor;
                        ds.isUnderlineText = false;
                    }
                }

                override fun onClick(widget: View) = handleClick(highlight)
            }

            // Mentions use their stored start and end shifted by adjustOffset, while hashtags are
            // located by text search.
            val indices = when (highlight) {
                is Highlight.Mention -> Pair(
                    adjustOffset(highlight.start()),
                    adjustOffset(highlight.end())
                )
                is Highlight.Hashtag -> findMatch(
                    newText,
                    keywordCounts,
                    highlight
                )
            }
            val start = indices.first
            val end = indices.second
            // This is false only when both ends are -1, which is what findMatch returns for a
            // hashtag it did not find, so such hashtags get no spans.
            if (start != end || start != -1) {
                normalText.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                normalText.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

        }
        // finalCharSequence is still normalText here, so detected URLs are added to the same
        // spannable.
        Linkify.addLinks(finalCharSequence, Linkify.WEB_URLS)

        // Each URLSpan found gets a second span over the same range that draws bold with no
        // underline.
        val urlSpans = normalText.getSpans(0, normalText.length, URLSpan::class.java)
        for (span in urlSpans) {
            val start = normalText.getSpanStart(span)
            val end = normalText.getSpanEnd(span)
            val url = span.url

            val noUnderline = object : URLSpan(url) {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.setUnderlineText(false);
                    ds.setTypeface(Typeface.create(ds.getTypeface(), Typeface.BOLD));
                }
            }
            normalText.setSpan(noUnderline, start, end, 0)
        }

        // Copied into a builder so that the suffix can be appended without changing normalText.
        if (appendEdited && showEdited) {
            val spannableStringBuilder: SpannableStringBuilder = SpannableStringBuilder(finalCharSequence);
            spannableStringBuilder.append(text);
            finalCharSequence = spannableStringBuilder;
        }
        return finalCharSequence
    }

    // Finds the next occurrence of the hashtag, continuing after the previous match of the same keyword
    private fun findMatch(text: String, keywordCounts: MutableMap<String, Int>, highlight: Highlight.Hashtag): Pair<Int, Int> {
        // Searching starts one past where the last match of this keyword began, or at 0 on its
        // first lookup. For example, in "#go to #go" the first search for "#go" finds 0 and stores
        // 1, and the next search starts from 1 and finds 7.
        val offset = if (keywordCounts.isNotEmpty() && keywordCounts.containsKey(highlight.keyword())) {
            keywordCounts[highlight.keyword()]
        } else {
            null
        } ?: 0
        // The text is lowercased with the default locale before searching; the keyword itself is
        // used as given.
        val lowerCase = text.lowercase(Locale.getDefault())
        val start = lowerCase.indexOf(highlight.keyword(), offset)
        var newOffset = when {
            start >= 0 -> {
                var end: Int = start + highlight.keyword().length
                if (end > text.length) {
                    end = text.length - 1
                }
                keywordCounts.put(highlight.keyword(), start + 1)
                Pair(start, end)
            }
            else -> {
                Pair(-1, -1)
            }
        }
        return newOffset
    }

    // Shifts the offset by the grapheme offsets recorded up to and including it
    private fun adjustOffset(offset: Int): Int {
        // Negative offsets pass through unchanged.
        if (offset < 0) {
            return offset
        }
        var newOffset = offset
        // Adds every recorded entry from index 0 through offset inclusive, skipping indices past
        // the end of offsets. For example, offset 3 with offsets [0, 1, 0, 2, 5] gives 3 + 0 + 1 +
        // 0 + 2 = 6.
        for (i in 0..offset) {
            try {
                if (i < offsets.size) {
                    newOffset += offsets[i]
                }
            } catch (e: Exception) {
                Log.e(
                    "XXX",
                    "Index: " + i + " uut of bounds converting string: " + textLiveData + "," +
                            "ignoring and trying to recover."
                )
            }
        }
        return newOffset
    }

    private fun handleClick(highlight: Highlight) {
        // Mentions report their id and hashtags their keyword; without a listener nothing happens.
        when (highlight) {
            is Highlight.Mention -> listener?.onMentionClick(highlight.id())
            is Highlight.Hashtag -> listener?.onHashtagClick(highlight.keyword())
        }
    }

    private fun onError(e: Throwable) {
        // Converts the throwable to a BasicError for errorLiveData.
        errorLiveData.setValue(e.toBasicError())
    }

    /**
     * Reached from the widget's "show more" tap.
     */
    fun onMoreClick() {
        listener?.onMoreClick()
    }
}
