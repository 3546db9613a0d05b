/*
 * A ScrollView that passes its backgroundColor and backgroundDrawable indexes to the shared
 * helpers at construction, color first and drawable second.
 */
package uk.co.valroro.theme.widget.layout

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView
import app.ui.attrs.applyBackgroundDrawable
import app.ui.attrs.applyDefaultColor
import app.ui.attrs.withStyledAttributes
import theme.R

class DScrollView constructor(
    context: Context,
    attrs: AttributeSet?
) : ScrollView(context, attrs) {

    init {
        applyAttributes(attrs)
    }

    fun applyAttributes(
        attrs: AttributeSet?
    ) {

        // Unlike DConstraintLayout, there is no edit-mode check here, so the helpers also run in
        // the layout preview.
        context.withStyledAttributes(attrs = attrs, styleableRes = R.styleable.DScrollView) {

            it.applyDefaultColor(this@DScrollView, R.styleable.DScrollView_backgroundColor)

            it.applyBackgroundDrawable(this@DScrollView, R.styleable.DScrollView_backgroundDrawable)
        }
    }
}
