/*
 * Calls e0.b_2.b with the context's resources and id; any exception is logged and yields null.
 */
package app.player

import android.content.Context
import android.util.Log

object ContextDrawableLoader {
    fun loadDrawable(context: Context, drawableRes: Int) = try {
        e0.b_2.b(context.resources, drawableRes, null)
    } catch (e: Exception) {
        Log.e("", e.message ?: "Unknown error getting Drawable")
        null
    }
}
