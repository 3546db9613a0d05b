/*
 * A ViewSwitcher that, when inflated, applies a background drawable from the DViewSwitcher
 * styleable.
 */
package uk.co.valroro.theme.widget.image

import android.content.Context
import android.util.AttributeSet
import android.widget.ViewSwitcher
import app.ui.attrs.applyBackgroundDrawable
import app.ui.attrs.withStyledAttributes
import theme.R

class DViewSwitcher : ViewSwitcher {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(attrs)
    }

    // region Attributes :(
    fun applyAttributes(attrs: AttributeSet?) {
        // Entry 0 is the only one read; applyAttributes is public, so a different attribute set
        // can be applied later.
        context.withStyledAttributes(attrs, R.styleable.DViewSwitcher) {
            it.applyBackgroundDrawable(this, 0)
        }
    }
    // endregion
}
