/*
 * Each field is resolved once, on first access, by a lazy delegate whose initializer is the
 * matching lookup object. A null result from a failed lookup is cached too, so it stays null from
 * then on.
 */
package ui.theme

import android.annotation.SuppressLint
import android.util.Log
import android.widget.EdgeEffect
import android.widget.ScrollView
import java.lang.reflect.Field

/**
 * Reads and replaces the private edge glow effects of [ScrollView] by reflection.
 */
@SuppressLint("SoonBlockedPrivateApi")
internal object ScrollViewCompat {

    val topEdgeGlowField: Field? by lazy(TopEdgeGlowFieldLookup)
    val bottomEdgeGlowField: Field? by lazy(BottomEdgeGlowFieldLookup)

    /**
     * The result is null when the field is unavailable, Unit after a successful write, or the Int
     * returned by Log.w when the write throws.
     */
    fun setBottomEdgeGlow(view: ScrollView, edgeEffect: EdgeEffect): Any? {
        return try {
            bottomEdgeGlowField?.set(view, edgeEffect)
        } catch (ex: Exception) {
            Log.w("ScrollViewCompat", "Failed to set mEdgeGlowBottom", ex)
        }
    }

    fun setTopEdgeGlow(view: ScrollView, edgeEffect: EdgeEffect): Any? {
        return try {
            topEdgeGlowField?.set(view, edgeEffect)
        } catch (ex: Exception) {
            Log.w("ScrollViewCompat", "Failed to set mEdgeGlowTop", ex)
        }
    }

    /**
     * A null field or a value that is not an EdgeEffect gives null. Exceptions from Field.get are
     * not caught here and reach the caller.
     */
    fun getBottomEdgeGlow(view: ScrollView): EdgeEffect? {
        return bottomEdgeGlowField?.get(view) as? EdgeEffect
    }

    fun getTopEdgeGlow(view: ScrollView): EdgeEffect? {
        return topEdgeGlowField?.get(view) as? EdgeEffect
    }
}
