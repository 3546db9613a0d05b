/*
 * Holds one HSV helper: the colour is converted to HSV, its saturation is scaled, and it is
 * rebuilt with the old alpha.
 */
package ui.theme

import android.graphics.Color

/**
 * Colour arithmetic of the theme's tints.
 */
internal object ColorUtils {
    /**
     * The colour with its HSV saturation multiplied by [factor]; alpha, hue and value are kept.
     */
    fun scaleSaturation(color: Int, factor: Float): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        // Example: saturation 0.8 with factor 0.5 becomes 0.4, a greyer tint.
        hsv[1] *= factor
        return Color.HSVToColor(Color.alpha(color), hsv)
    }
}
