/*
 * A RelativeLayout that runs four shared app.ui.attrs helpers at construction, in the order color,
 * drawable, tint, alpha, all reading the same TypedArray.
 */
package uk.co.valroro.theme.widget.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import app.ui.attrs.applyBackgroundAlpha
import app.ui.attrs.applyBackgroundDrawable
import app.ui.attrs.applyBackgroundTint
import app.ui.attrs.applyDefaultColor
import app.ui.attrs.withStyledAttributes
import theme.R

class DRelativeLayout constructor(
    context: Context,
    attrs: AttributeSet?
) : RelativeLayout(context, attrs) {

    init {
        applyAttributes(attrs)
    }

    fun applyAttributes(
        attrs: AttributeSet?
    ) {
        context.withStyledAttributes(attrs = attrs, styleableRes = R.styleable.DRelativeLayout) {

            it.applyDefaultColor(
                this@DRelativeLayout,
                R.styleable.DRelativeLayout_backgroundColor
            )

            it.applyBackgroundDrawable(
                this@DRelativeLayout,
                R.styleable.DRelativeLayout_backgroundDrawable
            )

            // This calls applyBackgroundTint, not the applyBackgroundTintList helper used by
            // DFrameLayout and DLinearLayout, although the attribute it reads is also named
            // backgroundTintList.
            it.applyBackgroundTint(
                this@DRelativeLayout,
                R.styleable.DRelativeLayout_backgroundTintList
            )

            // Alpha is handled last, after color, drawable and tint have been handed over.
            it.applyBackgroundAlpha(
                this@DRelativeLayout,
                R.styleable.DRelativeLayout_backgroundAlpha
            )
        }
    }
}
