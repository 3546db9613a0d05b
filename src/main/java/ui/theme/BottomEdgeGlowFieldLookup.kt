/*
 * Looks up ScrollView's private mEdgeGlowBottom field by reflection and makes it accessible; any
 * exception is logged and turns into a null result.
 */
package ui.theme

import android.util.Log
import android.widget.ScrollView
import java.lang.reflect.Field

internal object BottomEdgeGlowFieldLookup : () -> Field? {
    override fun invoke(): Field? {
        return try {
            ScrollView::class.java.getDeclaredField("mEdgeGlowBottom").apply {
                isAccessible = true
            }
        } catch (ex: Exception) {
            Log.w("ScrollViewCompat", "Failed to get mEdgeGlowBottom", ex)
            null
        }
    }
}
