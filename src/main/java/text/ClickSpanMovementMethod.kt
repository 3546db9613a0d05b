/*
 * Makes ClickableSpans in a TextView respond to touch. On press, the span under the finger is
 * highlighted by selecting its text. On release, the span's onClick runs. A press or release
 * anywhere else clears the selection, and text cannot be selected freely.
 */
package text

import android.text.Selection
import android.text.Spannable
import android.text.method.BaseMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

class ClickSpanMovementMethod : BaseMovementMethod() {
    override fun canSelectArbitrarily(): Boolean = false

    override fun initialize(widget: TextView, text: Spannable) {
        Selection.removeSelection(text)
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> {
                var x = event.x.toInt()
                var y = event.y.toInt()

                // Touch coordinates are relative to the view, so padding is subtracted and scroll
                // added to reach layout coordinates. For example, x 50 with left padding 16 and
                // scrollX 0 gives 34.
                x -= widget.totalPaddingLeft
                y -= widget.totalPaddingTop

                x += widget.scrollX
                y += widget.scrollY

                val layout = widget.layout
                val line = layout.getLineForVertical(y)
                val off = layout.getOffsetForHorizontal(line, x.toFloat())

                val links = buffer.getSpans(off, off, ClickableSpan::class.java)

                if (links.isNotEmpty()) {
                    if (event.actionMasked == MotionEvent.ACTION_UP) {
                        // Only the first span found at the offset is used when several overlap.
                        links[0].onClick(widget)
                    } else {
                        Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]))
                    }
                    return true
                } else {
                    Selection.removeSelection(buffer)
                }
            }
        }

        // Returning false leaves moves and other actions to the TextView's default handling.
        return false
    }
}
