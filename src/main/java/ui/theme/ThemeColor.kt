/*
 * Maps each themed color to a registry key, a theme attribute and a color resource, and resolves
 * it to an ARGB int. A hex string stored through override in ColorRegistry.DEFAULT takes
 * precedence. Otherwise colorInt(context) falls back to the resource color, converted to hex so
 * that both sources go through Color.parseColor.
 */
package ui.theme

import android.content.Context
import android.graphics.Color
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat as a_2
import uk.co.valroro.odins.R.attr as ThemeAttrs
import uk.co.valroro.odins.R.color as ThemeColors

enum class ThemeColor(
    internal val actualName: String,
    @AttrRes internal val attrRes: Int,
    @ColorRes internal val colorRes: Int,
) {
    POST_BACKGROUND("postBackground", ThemeAttrs.postBackground, ThemeColors.postBackground),
    POST_DETAIL("postDetail", ThemeAttrs.postDetail, ThemeColors.postDetail),
    POST_TEXT("postText", ThemeAttrs.postText, ThemeColors.postText),
    POST_TINT("postTint", ThemeAttrs.postTint, ThemeColors.postTint),
    TOP_BAR_BACKGROUND(
        "topBarBackground",
        ThemeAttrs.topBarBackground,
        ThemeColors.topBarBackground
    ),
    TOP_BAR_TEXT("topBarText", ThemeAttrs.topBarText, ThemeColors.topBarText),
    TOP_BAR_TINT("topBarTint", ThemeAttrs.topBarTint, ThemeColors.topBarTint),
    WALL_BACKGROUND("wallBackground", ThemeAttrs.wallBackground, ThemeColors.wallBackground),
    WALL_DETAIL("wallDetail", ThemeAttrs.wallDetail, ThemeColors.wallDetail),
    WALL_TEXT("wallText", ThemeAttrs.wallText, ThemeColors.wallText),
    WALL_TINT("wallTint", ThemeAttrs.wallTint, ThemeColors.wallTint),
    ;

    /**
     * This context-free getter reads only the registry and has no resource fallback, so it relies
     * on an entry existing for actualName.
     */
    internal val colorInt: Int
        get() = Color.parseColor(ColorRegistry.DEFAULT[actualName])

    private fun fromResources(context: Context): String {
        val color = a_2.getColor(context, colorRes)
        // Opaque red 0xFFFF0000 becomes "#ffff0000". The padding restores leading zeros that
        // toHexString drops, so 0x0000FF00 gives "#0000ff00" rather than "#ff00".
        return "#" + Integer.toHexString(color).padStart(8, '0')
    }

    fun colorInt(context: Context): Int {
        val color = ColorRegistry.DEFAULT[actualName] ?: fromResources(context)
        return Color.parseColor(color)
    }

    /**
     * The string is stored without validation. It is parsed only on the next colorInt read, so a
     * malformed value throws from Color.parseColor at that point.
     */
    fun override(colorHex: String) {
        ColorRegistry.DEFAULT[actualName] = colorHex
    }
}
