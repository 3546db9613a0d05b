/*
 * Tints a ScrollView's overscroll glows with the POST_TINT color. On Android Q and later it uses
 * the public setEdgeEffectColor. On older releases it goes through ScrollViewCompat's reflective
 * access to private fields.
 */
package ui.theme

import android.os.Build
import android.widget.EdgeEffect
import android.widget.ScrollView

internal object ScrollViewColorizer {
    fun apply(scrollView: ScrollView) {
        val tintColor = ThemeColor.POST_TINT.colorInt(scrollView.context)

        // The early return keeps the reflective path for pre-Q devices, where setEdgeEffectColor
        // does not exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            scrollView.setEdgeEffectColor(tintColor)
            return
        }

        val bottomEdgeGlow = ScrollViewCompat.getTopEdgeGlow(scrollView)
        val topEdgeGlow = ScrollViewCompat.getBottomEdgeGlow(scrollView)

        // If a field lookup failed, its getter returns null and this branch runs. The matching
        // setter then skips the write, because its field is also null.
        if (bottomEdgeGlow != null && topEdgeGlow != null) {
            bottomEdgeGlow.color = tintColor
            topEdgeGlow.color = tintColor
        } else {
            ScrollViewCompat.setBottomEdgeGlow(
                scrollView,
                EdgeEffect(scrollView.context).also { edgeEffect ->
                    edgeEffect.color = tintColor
                }
            )
            ScrollViewCompat.setTopEdgeGlow(
                scrollView,
                EdgeEffect(scrollView.context).also { edgeEffect ->
                    edgeEffect.color = tintColor
                }
            )
        }
    }
}
