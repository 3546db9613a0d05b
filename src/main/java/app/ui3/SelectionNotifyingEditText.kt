/*
 * Edit text that calls a registered callback when lifting a finger moves the selection; until
 * setOnSelectionChanged replaces it, the callback is a no-op.
 */
package app.ui3

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatEditText as j_2

open class SelectionNotifyingEditText(context: Context, attrs: AttributeSet?) :
    j_2(context, attrs) {

    private var onSelectionChanged: () -> Unit = {}

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (event.action == MotionEvent.ACTION_UP) {
            val oldSelStart = selectionStart
            val oldSelEnd = selectionEnd
            val result = super.onTouchEvent(event)
            // The selection is read before super handles the lift, so only changes made by that
            // touch fire the callback; a tap on the current caret fires nothing.
            if (oldSelStart != selectionStart || oldSelEnd != selectionEnd) {
                onSelectionChanged.invoke()
            }
            result
        } else {
            super.onTouchEvent(event)
        }
    }

    fun setOnSelectionChanged(onSelectionChanged: () -> Unit) {
        this.onSelectionChanged = onSelectionChanged
    }
}
