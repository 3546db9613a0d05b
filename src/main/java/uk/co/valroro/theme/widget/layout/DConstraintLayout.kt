/*
 * A ConstraintLayout that applies background color, alpha and drawable attributes through the
 * shared app.ui.attrs helpers at construction.
 */
package uk.co.valroro.theme.widget.layout

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.attrs.applyBackgroundColor
import app.ui.attrs.applyBackgroundDrawable
import app.ui.attrs.withStyledAttributes
import theme.R

class DConstraintLayout constructor(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    init {
        applyAttributes(attrs)
    }

    fun applyAttributes(
        attrs: AttributeSet?
    ) {

        // In the layout editor preview the method returns here, so none of the helpers are called.
        if (isInEditMode) {
            return
        }

        context.withStyledAttributes(attrs = attrs, styleableRes = R.styleable.DConstraintLayout) {

            // The color helper receives both the color index and the alpha index. The drawable
            // helper runs after it.
            it.applyBackgroundColor(this@DConstraintLayout, R.styleable.DConstraintLayout_backgroundColorDC, R.styleable.DConstraintLayout_backgroundAlpha)

            it.applyBackgroundDrawable(this@DConstraintLayout, R.styleable.DConstraintLayout_backgroundDrawable)
        }
    }
}
