/*
 * Turns each text change event into one AtMentionSearch. It builds an index range around the
 * edited span, runs the subclass's regex over the whole text, and emits the first match whose
 * chosen group overlaps that range. If nothing matches, it emits EMPTY. Subclasses supply only the
 * pattern and the group index, so one transformer serves both '@' and '#'.
 */
package mention

import com.jakewharton.rxbinding3.widget.TextViewTextChangeEvent
import io.reactivex.Observable
import io.reactivex.ObservableTransformer

abstract class MentionTokenizer(val triggerChar: Char) : ObservableTransformer<TextViewTextChangeEvent, AtMentionSearch> {

  override fun apply(source: Observable<TextViewTextChangeEvent>): Observable<AtMentionSearch> {
    return source.flatMap {
      // For a deletion (before > count) the range starts one character earlier so it covers the
      // text left of the cut. Example: typing one character at 5 gives 5..6, and deleting one at 5
      // gives 4..6.
      val start = if (it.before > it.count) it.start - 1 else it.start
      val space = IntRange(start, it.start + Math.max(it.before, it.count))
      // Every event yields exactly one emission; flatMap wraps each result in Observable.just.
      findMatch(it.text, space)?.let { Observable.just(it) } ?: Observable.just(AtMentionSearch.EMPTY)
    }
  }

  abstract fun getPattern(): String

  abstract fun getGroupIndex(): Int

  private fun findMatch(sequence: CharSequence, range: IntRange): AtMentionSearch? {
    // first equals last only when nothing was inserted or removed (for example, start 3 with
    // before 0 and count 0 gives 3..3); no search is run then.
    if (range.first == range.last) {
      return null
    }
    // The regex is compiled again on each event. Matches are checked in text order, and overlap
    // with the edit range is decided by app.collections.overlaps.
    return Regex(getPattern())
        .findAll(sequence)
        .firstOrNull { m ->
          m.groups.size > getGroupIndex() &&
              m.groups[getGroupIndex()]
                  ?.let { it.range }
                  ?.let { app.collections.overlaps(it, range) } ?: false
        }
        ?.let { m ->
          AtMentionSearch(
              m.groups[getGroupIndex()]!!.value,
              m.groups[getGroupIndex()]!!.range.first,
              m.groups[getGroupIndex()]!!.value.contains(' ')
          )
        }

  }

  companion object
}
