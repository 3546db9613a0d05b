/*
 * Tints a NestedScrollView's overscroll glows with the POST_TINT color, which is resolved against
 * the view's own context.
 */
package ui.theme

import android.widget.EdgeEffect
import androidx.core.widget.NestedScrollView

internal object NestedScrollColorizer {
    fun apply(scrollView: NestedScrollView) {
        val tintColor = ThemeColor.POST_TINT.colorInt(scrollView.context)
        val bottomEdgeGlow = NestedScrollViewCompat.getEdgeGlowTop(scrollView)
        val topEdgeGlow = NestedScrollViewCompat.getEdgeGlowBottom(scrollView)
        // When both getters return an effect, each is recolored in place. If either returns null,
        // both edges get new EdgeEffects with the same tint, so the two edges stay matched.
        if (bottomEdgeGlow != null && topEdgeGlow != null) {
            bottomEdgeGlow.color = tintColor
            topEdgeGlow.color = tintColor
        } else {
            NestedScrollViewCompat.setEdgeGlowBottom(
                scrollView,
                EdgeEffect(scrollView.context).also { edgeEffect ->
                    edgeEffect.color = tintColor
                }
            )
            NestedScrollViewCompat.setEdgeGlowTop(
                scrollView,
                EdgeEffect(scrollView.context).also { edgeEffect ->
                    edgeEffect.color = tintColor
                }
            )
        }
    }
}
