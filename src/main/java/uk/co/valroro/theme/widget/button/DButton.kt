/*
 * An AppCompatButton that, when inflated, reads the DButton styleable and applies its text
 * appearance, background drawable, text colour state list and text colour.
 */
package uk.co.valroro.theme.widget.button

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import app.ui.attrs.applyTextAppearance
import app.ui.attrs.applyBackgroundDrawable
import app.ui.attrs.applyTextColor
import app.ui.attrs.applyTextColorState
import app.ui.attrs.withStyledAttributes
import theme.R

class DButton : AppCompatButton {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(attrs)
    }

    // region Attributes :(
    fun applyAttributes(attrs: AttributeSet?) {
        context.withStyledAttributes(attrs, R.styleable.DButton) {
            it.applyTextAppearance(this, 0)
            it.applyBackgroundDrawable(this, 1)
            it.applyTextColorState(this, 2)
            // This is the last text-related call, so whatever it sets comes after the text
            // appearance and the colour state list.
            it.applyTextColor(this, 3)
        }
    }
    // endregion
}
