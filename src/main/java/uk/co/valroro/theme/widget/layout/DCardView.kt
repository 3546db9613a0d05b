/*
 * A CardView that sets its card background from the d_background and backgroundAlpha attributes.
 * The init block passes the AttributeSet to applyAttributes, which opens the DCardView styleable
 * and hands the TypedArray to applyBackgroundColor to resolve the color and apply the alpha.
 */
package uk.co.valroro.theme.widget.layout

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import app.ui.attrs.colorWithOpacity
import app.ui.attrs.getCustomThemeFromView
import app.ui.attrs.withStyledAttributes
import theme.R

class DCardView constructor(
    context: Context,
    attrs: AttributeSet?
) : CardView(context, attrs) {

    /**
     * Runs after CardView's constructor has finished, so a card background set here replaces any
     * that CardView set from its own attributes.
     */
    init {
        applyAttributes(attrs)
    }

    fun applyBackgroundColor(
        a: TypedArray
    ) {

        // Without d_background nothing changes, and backgroundAlpha is ignored.
        if (a.hasValue(R.styleable.DCardView_d_background)) {

            val alpha = a.getFloat(R.styleable.DCardView_backgroundAlpha, 1f)

            val backgroundColor = a.getString(R.styleable.DCardView_d_background)!!

            // Values starting with # or @ are resolved by the TypedArray, and the list's default
            // color is taken. Any other string is parsed as an integer color resource id for the
            // theme from getCustomThemeFromView, and a non-numeric string makes toInt throw
            // NumberFormatException.
            val intColor = if (backgroundColor.startsWith("#") || backgroundColor.startsWith("@")) {

                val colorStateList = a.getColorStateList(R.styleable.DCardView_d_background)!!

                colorStateList.defaultColor

            } else {

                val resId: Int = backgroundColor.toInt()

                getCustomThemeFromView().getColor(resId)
            }

            // An alpha of 0.5 goes through colorWithOpacity. The default 1f, or anything above it,
            // keeps the resolved color unchanged.
            val newColor = if (alpha < 1f) colorWithOpacity(alpha, intColor) else intColor

            setCardBackgroundColor(newColor)
        }
    }

    fun applyAttributes(
        attrs: AttributeSet?
    ) {

        context.withStyledAttributes(attrs = attrs, styleableRes = R.styleable.DCardView) {

            applyBackgroundColor(it)
        }
    }
}
