/*
 * Helpers that change a packed color int, either by scaling its HSV saturation or by replacing its
 * alpha.
 */
package ui.theme

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import kotlin.math.roundToInt

/**
 * Scales the saturation of a color by some factor
 */
fun scaleSaturation(@ColorInt color: Int, factor: Float): Int =
    FloatArray(3).let { extractedHSVArray ->
        Color.colorToHSV(color, extractedHSVArray)
        // Index 1 holds saturation, so a factor of 0.5 turns 0.8 into 0.4.
        extractedHSVArray[1] *= factor
        Color.HSVToColor(extractedHSVArray)
    }


/**
 * Alpha in the range 0 to 1 is scaled to 0 to 255 and rounded, so 0.5 gives 128.
 */
fun withAlpha(@ColorInt color: Int, alpha: Float) = ColorUtils.setAlphaComponent(color, alpha.times(255).roundToInt())
