/*
 * Reads the textColorState and backgroundDrawable attributes of the DAppCompatTextView styleable
 * and applies them to itself when inflated from XML.
 */
package uk.co.valroro.theme.widget.text

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.ui.attrs.applyBackgroundDrawable
import app.ui.attrs.applyTextColorState
import app.ui.attrs.withStyledAttributes
import theme.R

/**
 * Text view taking its text colour state and background from the themed attributes.
 */
open class DAppCompatTextView : AppCompatTextView {
    /**
     * Built in code, it reads no attributes and keeps AppCompat's defaults.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(attrs)
    }

    /**
     * Public, so attributes can be applied again from code after construction.
     */
    fun applyAttributes(attrs: AttributeSet?) {
        context.withStyledAttributes(attrs, R.styleable.DAppCompatTextView) {
            it.applyTextColorState(this, R.styleable.DAppCompatTextView_textColorState)
            it.applyBackgroundDrawable(this, R.styleable.DAppCompatTextView_backgroundDrawable)
        }
    }
}
