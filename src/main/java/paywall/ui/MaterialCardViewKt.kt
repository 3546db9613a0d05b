/*
 * Stroked cards get the color and a width passed through dp(); unstroked cards get width zero and
 * keep their previous color.
 */
package paywall.ui

import com.google.android.material.card.MaterialCardView

internal fun MaterialCardView.applyStrokeStyle(strokeColor: Int, isStroked: Boolean, strokeWidth: Int) {
    if (isStroked) {
        setStrokeColor(strokeColor)
        setStrokeWidth(strokeWidth.dp().toInt())
    } else {
        setStrokeWidth(0.dp().toInt())
    }
}
