/*
 * A CountAnimationTextView that, once its superclass is built, passes the android:textColor and
 * backgroundColor indexes of its styled attributes to the shared app.ui.attrs helpers.
 */
package uk.co.valroro.theme.widget.layout

import android.content.Context
import android.util.AttributeSet
import app.ui.attrs.applyDefaultColor
import app.ui.attrs.applyTextColorState
import app.ui.attrs.withStyledAttributes
import counter.CountAnimationTextView
import theme.R

class DCountAnimationTextView constructor(
    context: Context,
    attrs: AttributeSet?
) : CountAnimationTextView(context, attrs) {

    init {
        applyAttributes(attrs)
    }

    fun applyAttributes(
        attrs: AttributeSet?
    ) {

        context.withStyledAttributes(attrs = attrs, styleableRes = R.styleable.DCountAnimationTextView) {

            // Both helpers get the same TypedArray from withStyledAttributes. The text color is
            // handled before the background.
            it.applyTextColorState(this@DCountAnimationTextView, R.styleable.DCountAnimationTextView_android_textColor)

            it.applyDefaultColor(this@DCountAnimationTextView, R.styleable.DCountAnimationTextView_backgroundColor)
        }
    }
}
