/*
 * Holds server colours parsed into ints and answers lookups by name or by ThemeColor index. A name
 * falls back first to the app's resource colour and then to gray. Until updateColors runs, every
 * lookup gives the resource defaults. Each recognised colour is also pushed into its ThemeColor
 * through override.
 */
package theme

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import ui.theme.ThemeColor

/**
 * The server-driven theme of the app: the colours of the configuration's "colors" block by name
 * (for example "post_tint" or "top_bar_background"), with the app's colour resources as defaults,
 * and the app's drawables by name. Themed widgets also address the colours by index, in the order
 * of [ThemeColor].
 */
class CustomTheme(private val context: Context) {

    private val colors = mutableMapOf<String, Int>()

    /**
     * Takes the colours of a newly loaded configuration; names missing from it keep their values.
     */
    fun updateColors(newColors: Map<String, String>) {
        for ((name, value) in newColors) {
            try {
                // A string Color.parseColor rejects, such as "#12345", throws
                // IllegalArgumentException and leaves both the map and the ThemeColor untouched.
                colors[name] = Color.parseColor(value)
                ThemeColor.values().find { keyOf(it) == name }?.override(value)
            } catch (e: IllegalArgumentException) {
                // a colour the platform cannot parse keeps the previous value
            }
        }
    }

    /**
     * Example: "post_tint" gives the server value if one parsed; otherwise the resource colour of
     * a ThemeColor named POST_TINT, if there is one; otherwise Color.GRAY.
     */
    fun getColor(name: String): Int {
        return colors[name]
            ?: ThemeColor.values().find { keyOf(it) == name }?.colorInt(context)
            ?: Color.GRAY
    }

    /**
     * Each alias below answers exactly as getColor(name) does.
     */
    fun getColour(name: String): Int = getColor(name)

    fun color(name: String): Int = getColor(name)

    operator fun get(name: String): Int = getColor(name)

    fun styleFor(name: String): Int = getColor(name)

    fun getInt(name: String): Int = getColor(name)

    fun resourceId(name: String): Int = getColor(name)

    /**
     * Index 0 maps to the first ThemeColor constant; a negative or too-large index gives gray.
     */
    fun getColor(index: Int): Int {
        val themeColor = ThemeColor.values().getOrNull(index) ?: return Color.GRAY
        return getColor(keyOf(themeColor))
    }

    fun getTextColor(index: Int): Int = getColor(index)

    fun getDrawable(resourceId: Int): Drawable? {
        return try {
            ContextCompat.getDrawable(context, resourceId)
        } catch (e: Resources.NotFoundException) {
            null
        }
    }

    fun getDrawable(name: String): Drawable? {
        // getIdentifier returns 0 for an unknown name, so no resource lookup is attempted then.
        val id = context.resources.getIdentifier(name, "drawable", context.packageName)
        return if (id == 0) null else getDrawable(id)
    }

    fun asDrawable(name: String): Drawable? = getDrawable(name)

    /**
     * POST_BACKGROUND is the configuration's "post_background".
     */
    private fun keyOf(themeColor: ThemeColor): String =
        themeColor.name.lowercase()
}
