/*
 * Converts dp to px and back by scaling with the display density, then adding 0.5 before
 * truncating, which rounds non-negative results to the nearest whole number.
 */
package util

import android.content.Context

/**
 * Converts between density-independent pixels and pixels of the context's display.
 */
object DimensionUtils {
    fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun pxToDp(context: Context, px: Int): Int = (px / context.resources.displayMetrics.density + 0.5f).toInt()
}
