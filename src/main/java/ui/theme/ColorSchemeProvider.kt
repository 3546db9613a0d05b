/*
 * Collects tint entries in a shared list and builds the map that ThemeColorInterceptor uses to
 * turn theme-attribute references into ColorRegistry.DEFAULT colors.
 */
package ui.theme

import android.view.View
import io.github.inflationx.viewpump.Interceptor as d_2

class ColorSchemeProvider {
    /**
     * ThemeColorInterceptor keeps this same list object, so entries added after createInterceptor
     * still apply to later inflations.
     */
    val entries = mutableListOf<ResourceEntry<View>>()

    // Maps both "?<attrId>" and "?attr/<name>" references to the theme attribute id
    val colorSchemeAttrs: Map<String, Int>
        get() = ThemeColor.values().associate {
            // The getter rebuilds both maps on every read, while createInterceptor reads it only
            // once.
            val attrFormat = "?${it.attrRes}"
            attrFormat to it.attrRes
        } + ThemeColor.values().associate {
            val attrFormat = "?attr/${it.actualName}"
            attrFormat to it.attrRes
        }

    fun createInterceptor(): d_2 = ThemeColorInterceptor(
        colorScheme = ColorRegistry.DEFAULT,
        colorSchemeAttrs = colorSchemeAttrs,
        entries = entries,
    )
}
