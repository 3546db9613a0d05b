/*
 * An open MaterialCardView that applies card background and stroke attributes at construction.
 * Callers can toggle a highlight, which is passed on to setStrokeIfVisible from app.cardview.
 */
package uk.co.valroro.theme.widget.layout

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.card.MaterialCardView
import app.cardview.setStrokeIfVisible
import app.ui.attrs.applyCardBackgroundColor
import app.ui.attrs.applyStrokeColor
import app.ui.attrs.withStyledAttributes
import theme.R

open class DMaterialCardView constructor(
    context: Context,
    attrs: AttributeSet?
) : MaterialCardView(context, attrs) {

    init {
        applyAttributes(attrs)
    }

    fun applyAttributes(
        attrs: AttributeSet?
    ) {

        context.withStyledAttributes(attrs = attrs, styleableRes = R.styleable.DMaterialCardView) {

            // cardBackgroundColorC comes from this view's own styleable and is passed with the
            // view to the card background helper.
            it.applyCardBackgroundColor(this@DMaterialCardView, R.styleable.DMaterialCardView_cardBackgroundColorC)

            // The width and color indexes go into one helper call, so the stroke helper reads both
            // from the same TypedArray.
            it.applyStrokeColor(this@DMaterialCardView, R.styleable.DMaterialCardView_strokeWidth, R.styleable.DMaterialCardView_strokeColor)
        }
    }

    /**
     * Sets whether the card is shown highlighted.
     */
    fun setHighlighted(highlighted: Boolean) = setStrokeIfVisible(highlighted)
}
