/*
 * A CollapsingToolbarLayout that reads d_contentScrim once at construction. It uses one resolved
 * color for its background, its content scrim and its status bar scrim. Nothing is set when the
 * attribute is absent.
 */
package uk.co.valroro.theme.widget.layout

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.appbar.CollapsingToolbarLayout
import app.ui.attrs.getCustomThemeFromView
import app.ui.attrs.withStyledAttributes
import theme.R

class DCollapsingToolbarLayout constructor(
    context: Context,
    attrs: AttributeSet?
) : CollapsingToolbarLayout(context, attrs) {

    init {
        applyAttributes(attrs)
    }

    fun applyAttributes(
        attrs: AttributeSet?
    ) {

        context.withStyledAttributes(attrs = attrs, styleableRes = R.styleable.DCollapsingToolbarLayout) {

            if (it.hasValue(R.styleable.DCollapsingToolbarLayout_d_contentScrim)) {

                val backgroundColor = it.getString(R.styleable.DCollapsingToolbarLayout_d_contentScrim)!!

                // Literal # colors and @ references come from the default of the TypedArray's
                // color state list. Other strings are parsed as a color resource id and looked up
                // in the theme from getCustomThemeFromView.
                val intColor = if (backgroundColor.startsWith("#") || backgroundColor.startsWith("@")) {

                    val colorStateList = it.getColorStateList(R.styleable.DCollapsingToolbarLayout_d_contentScrim)!!

                    colorStateList.defaultColor

                } else {

                    val resId: Int = backgroundColor.toInt()

                    this@DCollapsingToolbarLayout.getCustomThemeFromView().getColor(resId)
                }

                // The same color goes to all three setters, so the background and both scrims
                // match.
                setBackgroundColor(intColor)

                setContentScrimColor(intColor)

                setStatusBarScrimColor(intColor)
            }
        }
    }
}
