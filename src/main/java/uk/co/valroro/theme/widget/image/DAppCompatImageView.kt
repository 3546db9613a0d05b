/*
 * An AppCompatImageView that, when inflated, applies padding and a background drawable read from
 * the DAppCompatImageView styleable.
 */
package uk.co.valroro.theme.widget.image

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.ui.attrs.applyBackgroundDrawable
import app.ui.attrs.applyPadding
import app.ui.attrs.withStyledAttributes
import theme.R

class DAppCompatImageView : AppCompatImageView {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(attrs)
    }

    // region Attributes :(
    fun applyAttributes(attrs: AttributeSet?) {
        // Called from the constructor and public, so it can be applied again later; padding is
        // read from entry 2 and the background from entry 1.
        context.withStyledAttributes(attrs, R.styleable.DAppCompatImageView) {
            it.applyPadding(this, 2)
            it.applyBackgroundDrawable(this, 1)
        }
    }
    // endregion
}
