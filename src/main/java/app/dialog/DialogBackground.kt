/*
 * Creates a filled rounded-rectangle drawable in the theme's post background colour.
 */
package app.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import top.defaults.drawabletoolbox.DrawableBuilder as b_2
import ui.theme.ThemeColor

fun Context.createBackgroundDrawable(): Drawable {
    // 5dp in pixels at the screen density; at density 2.0 that is 10, and toInt drops any
    // fraction.
    val radius = resources.displayMetrics.let {
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, it)
    }
    return b_2().rectangle()
        .solidColor(ThemeColor.POST_BACKGROUND.colorInt(this))
        .cornerRadius(radius.toInt())
        .build()
}
