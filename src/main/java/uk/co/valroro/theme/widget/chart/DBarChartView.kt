/*
 * A PercentView that, when inflated, applies text appearance and a background drawable from the
 * DBarChartView styleable.
 */
package uk.co.valroro.theme.widget.chart

import android.content.Context
import android.util.AttributeSet
import app.ui.attrs.applyBackgroundDrawable
import app.ui.attrs.applyTextAppearance
import app.ui.attrs.withStyledAttributes
import app.ui3.PercentView
import theme.R

class DBarChartView : PercentView {
    /**
     * Unlike applyAttributes, this constructor takes a non-null attribute set, so Kotlin callers
     * cannot pass null here.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyAttributes(attrs)
    }

    // region Attributes :(
    fun applyAttributes(attrs: AttributeSet?) {
        context.withStyledAttributes(attrs, R.styleable.DBarChartView) {
            it.applyTextAppearance(this, 0)
            it.applyBackgroundDrawable(this, 1)
        }
    }
    // endregion
}
