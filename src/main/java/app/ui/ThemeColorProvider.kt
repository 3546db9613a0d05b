/*
 * Supplies an accent color value to whoever implements it.
 */
package app.ui

import androidx.annotation.ColorInt

interface ThemeColorProvider {
    @ColorInt
    fun getAccentColor(): Int
}
