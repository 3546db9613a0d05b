/*
 * Gives the card a one dp stroke, truncated to whole pixels (2.75 becomes 2), or none.
 */
package app.cardview

import android.util.TypedValue
import com.google.android.material.card.MaterialCardView

fun MaterialCardView.setStrokeIfVisible(visibleString: Boolean) {
	val oneDpInPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context.resources.displayMetrics)
	strokeWidth = if (visibleString) oneDpInPixels.toInt() else 0
}
