/*
 * An open LinearLayout that, during construction, applies background color with alpha, tint list
 * and drawable attributes through the shared app.ui.attrs helpers.
 */
package uk.co.valroro.theme.widget.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.ui.attrs.applyBackgroundColor
import app.ui.attrs.applyBackgroundDrawable
import app.ui.attrs.applyBackgroundTintList
import app.ui.attrs.withStyledAttributes
import theme.R

open class DLinearLayout constructor(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    init {
        applyAttributes(attrs)
    }

    fun applyAttributes(
        attrs: AttributeSet?
    ) {

        context.withStyledAttributes(attrs = attrs, styleableRes = R.styleable.DLinearLayout) {

            // Unlike DFrameLayout, the tint list helper runs before the drawable helper here.
            // Alpha goes to the color helper instead of a separate alpha helper.
            it.applyBackgroundColor(this@DLinearLayout, R.styleable.DLinearLayout_backgroundColor, R.styleable.DLinearLayout_backgroundAlpha)

            it.applyBackgroundTintList(this@DLinearLayout, R.styleable.DLinearLayout_backgroundTintList)

            it.applyBackgroundDrawable(this@DLinearLayout, R.styleable.DLinearLayout_backgroundDrawable)
        }
    }
}
