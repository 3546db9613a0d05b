/*
 * A View that styles itself from the DView styleable when inflated, applying text appearance,
 * background drawable, background tint list and background alpha.
 */
package uk.co.valroro.theme.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.ui.attrs.applyBackgroundAlpha
import app.ui.attrs.applyBackgroundDrawable
import app.ui.attrs.applyBackgroundTintList
import app.ui.attrs.applyTextAppearance
import app.ui.attrs.withStyledAttributes
import theme.R

class DView : View {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(attrs)
    }

    // region Attributes :(
    fun applyAttributes(attrs: AttributeSet?) {
        context.withStyledAttributes(attrs, R.styleable.DView) {
            it.applyTextAppearance(this, 1)
            it.applyBackgroundDrawable(this, 3)
            it.applyBackgroundTintList(this, 2)
            it.applyBackgroundAlpha(this, 0)
        }
    }
    // endregion
}
