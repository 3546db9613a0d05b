/*
 * Supplies RecyclerView overscroll effects tinted with POST_TINT. It creates a new EdgeEffect for
 * every direction and reads the tint each time one is created.
 */
package ui.theme

import android.widget.EdgeEffect
import androidx.recyclerview.widget.RecyclerView

internal object TintedEdgeEffectFactory : RecyclerView.EdgeEffectFactory() {

    override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect {
        return EdgeEffect(view.context).apply {
            color = ThemeColor.POST_TINT.colorInt(view.context)
        }
    }
}
