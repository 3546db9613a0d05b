/*
 * An open CoordinatorLayout that, during construction, passes itself and its backgroundColor and
 * backgroundDrawable attribute indexes to the shared app.ui.attrs helpers.
 */
package uk.co.valroro.theme.widget.layout

import android.content.Context
import android.util.AttributeSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.ui.attrs.applyBackgroundDrawable
import app.ui.attrs.applyDefaultColor
import app.ui.attrs.withStyledAttributes
import theme.R

open class DCoordinatorLayout constructor(
    context: Context,
    attrs: AttributeSet?
) : CoordinatorLayout(context, attrs) {

    init {
        applyAttributes(attrs)
    }

    fun applyAttributes(
        attrs: AttributeSet?
    ) {

        context.withStyledAttributes(attrs = attrs, styleableRes = R.styleable.DCoordinatorLayout) {

            // The color helper runs first and the drawable helper second, so whatever the drawable
            // helper sets is applied last.
            it.applyDefaultColor(this@DCoordinatorLayout, R.styleable.DCoordinatorLayout_backgroundColor)

            it.applyBackgroundDrawable(this@DCoordinatorLayout, R.styleable.DCoordinatorLayout_backgroundDrawable)
        }
    }
}
