/*
 * Looks up ScrollView's private mEdgeGlowTop field by reflection and makes it accessible; any
 * exception is logged and turns into a null result.
 */
package ui.theme

import android.util.Log
import android.widget.ScrollView
import java.lang.reflect.Field

internal object TopEdgeGlowFieldLookup : () -> Field? {
    override fun invoke(): Field? {
        return try {
            ScrollView::class.java.getDeclaredField("mEdgeGlowTop").apply {
                isAccessible = true
            }
        } catch (ex: Exception) {
            Log.w("ScrollViewCompat", "Failed to get mEdgeGlowTop", ex)
            null
        }
    }
}
