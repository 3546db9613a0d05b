/*
 * An AppCompatImageView that, when inflated, reads six entries of the DImageView styleable:
 * padding, background drawable, background tint list, text appearance, background alpha and image
 * drawable.
 */
package uk.co.valroro.theme.widget.image

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.ui.attrs.applyBackgroundAlpha
import app.ui.attrs.applyBackgroundDrawable
import app.ui.attrs.applyBackgroundTintList
import app.ui.attrs.applyImageDrawable
import app.ui.attrs.applyPadding
import app.ui.attrs.applyTextAppearance
import app.ui.attrs.withStyledAttributes
import theme.R

class DImageView : AppCompatImageView {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(attrs)
    }

    // region Attributes :(
    fun applyAttributes(attrs: AttributeSet?) {
        // The calls go from the highest entry down, except the image drawable, which is set last,
        // after all the background and padding changes.
        context.withStyledAttributes(attrs, R.styleable.DImageView) {
            it.applyPadding(this, 5)
            it.applyBackgroundDrawable(this, 4)
            it.applyBackgroundTintList(this, 2)
            it.applyTextAppearance(this, 1)
            it.applyBackgroundAlpha(this, 0)
            it.applyImageDrawable(this, 3)
        }
    }
    // endregion
}
