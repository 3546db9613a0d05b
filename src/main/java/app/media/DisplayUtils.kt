/*
 * Converts a percentage into pixels of the screen height left after an offset.
 */
package app.media

import android.content.res.Resources

fun Int.percentOfScreenHeight(previousOffset: Int): Int {
    val displayMetrics = Resources.getSystem().displayMetrics
    val screenHeight = displayMetrics.heightPixels - previousOffset
    return screenHeight * this / 100
}
