/*
 * Sets a text view's colour from a ColorStateList, which varies with view state.
 */
package widget

import android.content.res.ColorStateList
import android.widget.TextView

/**
 * Applies a themed text colour to a text view.
 */
object TextStyler {

    @JvmStatic
    fun applyTextColor(view: TextView, color: ColorStateList) = view.setTextColor(color)
}
