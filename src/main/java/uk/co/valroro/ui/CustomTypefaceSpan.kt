/*
 * The span is used for both measuring and drawing, so text is measured with the same typeface it
 * is drawn in.
 */
package uk.co.valroro.ui

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

/**
 * A typeface span that draws with the given typeface, keeping the style bits that the typeface
 * itself cannot show (bold is faked, italic is skewed).
 */
class CustomTypefaceSpan(family: String, private val typeface: Typeface) : TypefaceSpan(family) {

    override fun updateDrawState(ds: TextPaint) = apply(ds)

    override fun updateMeasureState(paint: TextPaint) = apply(paint)

    private fun apply(paint: Paint) {
        val oldStyle = paint.typeface?.style ?: 0
        // These are style bits the paint had that the new typeface lacks. An old BOLD_ITALIC (3)
        // with an ITALIC typeface (2) leaves 1, so only bold is faked, and a null paint typeface
        // counts as 0 and fakes nothing.
        val missing = oldStyle and typeface.style.inv()
        if (missing and Typeface.BOLD != 0) paint.isFakeBoldText = true
        if (missing and Typeface.ITALIC != 0) paint.textSkewX = -0.25f
        paint.typeface = typeface
    }
}
