/*
 * A FloatingActionButton that, when inflated, applies a background tint list and padding read from
 * the DFloatingActionButton styleable.
 */
package uk.co.valroro.theme.widget.button

import android.content.Context
import android.util.AttributeSet
import app.ui.attrs.applyBackgroundTintList
import app.ui.attrs.applyPadding
import app.ui.attrs.withStyledAttributes
import com.google.android.material.floatingactionbutton.FloatingActionButton
import theme.R

class DFloatingActionButton : FloatingActionButton {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(attrs)
    }

    // region Attributes :(
    fun applyAttributes(attrs: AttributeSet?) {
        context.withStyledAttributes(attrs, R.styleable.DFloatingActionButton) {
            it.applyBackgroundTintList(this, 0)
            it.applyPadding(this, 1)
        }
    }
    // endregion
}
