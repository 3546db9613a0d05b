/*
 * A FrameLayout that applies four background attributes at construction. It calls the shared
 * app.ui.attrs helpers in a fixed order: color, drawable, tint list, then alpha.
 */
package uk.co.valroro.theme.widget.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.ui.attrs.applyBackgroundAlpha
import app.ui.attrs.applyBackgroundDrawable
import app.ui.attrs.applyBackgroundTintList
import app.ui.attrs.applyDefaultColor
import app.ui.attrs.withStyledAttributes
import theme.R

class DFrameLayout constructor(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    init {
        applyAttributes(attrs)
    }

    fun applyAttributes(
        attrs: AttributeSet?
    ) {
        // Each helper gets the same TypedArray and this view. The tint list and alpha helpers act
        // only after the color and drawable helpers have run.
        context.withStyledAttributes(attrs = attrs, styleableRes = R.styleable.DFrameLayout) {

            it.applyDefaultColor(
                this@DFrameLayout,
                R.styleable.DFrameLayout_backgroundColor
            )

            it.applyBackgroundDrawable(
                this@DFrameLayout,
                R.styleable.DFrameLayout_backgroundDrawable
            )

            it.applyBackgroundTintList(
                this@DFrameLayout,
                R.styleable.DFrameLayout_backgroundTintList
            )

            it.applyBackgroundAlpha(
                this@DFrameLayout,
                R.styleable.DFrameLayout_backgroundAlpha
            )
        }
    }
}
