/*
 * Reads flow layout settings from the XML attributes of a view and keeps each one within its
 * allowed values through the property setters.
 */
package app.flowlayout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import app.ui.styleables.AttrIds

class FlowLayoutParams(context: Context, attrs: AttributeSet?) {

    var orientation : Int = LinearLayout.HORIZONTAL
        set(value) {
            // Any value other than VERTICAL falls back to HORIZONTAL. For example, 5 is stored as
            // HORIZONTAL.
            field = when(value){
                LinearLayout.VERTICAL -> value
                else -> LinearLayout.HORIZONTAL
            }
        }

    var singleLine: Boolean = false

    var spacing : Float = 0f
        set(value) {
            // Negative spacing is clamped to zero, so -3f is stored as 0f.
            field = maxOf(0f, value)
        }

    var gravity : Int = Gravity.TOP or Gravity.LEFT// top-left

    var layoutMode : Int = 0
        set(value) {
            // Only mode 1 is kept. Any other value becomes 0.
            field = when(value){
                1 -> value
                else -> 0
            }
        }

    init {
        // attribute indices within the FlowLayout styleable
        context.obtainStyledAttributes(attrs, AttrIds.styleableIds).run {
            try {
                // Assigning through the setters here applies the same clamping to the values read
                // from XML.
                orientation = getInteger(1, LinearLayout.HORIZONTAL)
                singleLine = getBoolean(2, false)
                spacing = getFloat(6, 0f)
                gravity = getInteger(0, 0)
                layoutMode = getInteger(4, 0)
            } finally {
                // The typed array is recycled even when one of the reads throws.
                recycle()
            }
        }
    }

}
