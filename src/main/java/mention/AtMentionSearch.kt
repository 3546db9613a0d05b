/*
 * Holds where a trigger token starts in the text, and swaps that typed token for a chosen name
 * plus a space.
 */
package mention

import android.widget.EditText

data class AtMentionSearch(val searchString: CharSequence, val position: Int, val containsSpace: Boolean) {

  companion object {

    val EMPTY = AtMentionSearch("", 0, false)

  }

  fun insertMention(editText: EditText, name: String, typedText: String) {
    val text = editText.text.toString()
    // End is one past the typed text, then clamped to the text length so the replace call never
    // runs past the end.
    val end = position + typedText.length + 1
    val realEnd = if (end > text.length) text.length else end
    editText.setText(editText.text.replace(position, realEnd, "$name "))
    editText.setSelection(position + name.length + 1)
  }

}
