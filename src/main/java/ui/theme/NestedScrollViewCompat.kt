/*
 * Reads and replaces a NestedScrollView's top and bottom EdgeEffect objects through its private
 * mEdgeGlowTop and mEdgeGlowBottom fields. Each Field is looked up once, on first use, and then
 * cached. If a lookup fails the field stays null, so later calls for that side do nothing or
 * return null. The setters log reflection errors and swallow them.
 */
package ui.theme

import android.util.Log
import android.widget.EdgeEffect
import androidx.core.widget.NestedScrollView
import java.lang.reflect.Field

internal object NestedScrollViewCompat {
    /**
     * by lazy is synchronized by default, so the lookup runs only once even when first accessed
     * from several threads. A null result is cached and never retried.
     */
    private val edgeGlowTopField: Field? by lazy {
        try {
            NestedScrollView::class.java.getDeclaredField("mEdgeGlowTop").apply { isAccessible = true }
        } catch (e: Exception) {
            Log.w("NestedScrollViewCompat", "Failed to access mEdgeGlowTop", e)
            null
        }
    }

    private val edgeGlowBottomField: Field? by lazy {
        try {
            NestedScrollView::class.java.getDeclaredField("mEdgeGlowBottom").apply { isAccessible = true }
        } catch (e: Exception) {
            Log.w("NestedScrollViewCompat", "Failed to access mEdgeGlowBottom", e)
            null
        }
    }

    fun setEdgeGlowBottom(view: NestedScrollView, edgeEffect: EdgeEffect) =
        try {
            // The safe call skips the write when the field lookup failed, so nothing is logged in
            // that case.
            edgeGlowBottomField?.set(view, edgeEffect)
        } catch (e: Exception) {
            Log.w("NestedScrollViewCompat", "Failed to set mEdgeGlowBottom", e)
        }

    fun setEdgeGlowTop(view: NestedScrollView, edgeEffect: EdgeEffect) =
        try {
            edgeGlowTopField?.set(view, edgeEffect)
        } catch (e: Exception) {
            Log.w("NestedScrollViewCompat", "Failed to set mEdgeGlowTop", e)
        }

    fun getEdgeGlowBottom(view: NestedScrollView): EdgeEffect? =
        edgeGlowBottomField?.get(view) as? EdgeEffect

    fun getEdgeGlowTop(view: NestedScrollView): EdgeEffect? =
        edgeGlowTopField?.get(view) as? EdgeEffect
}
