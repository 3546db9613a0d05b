/*
 * Converts dp to pixels for an Application, a Context or a View using the display metrics. It also
 * widens a child's touch target by adding a TouchDelegate to a parent view.
 */
package mention

import android.app.Application
import android.content.Context
import android.graphics.Rect
import android.util.TypedValue
import android.view.TouchDelegate
import android.view.View

@Suppress("unused")
fun Application.dpToPx(dp: Int): Float =
    TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics)

@Suppress("unused")
fun Context.dpToPx(dp: Int): Float =
    TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics)

@Suppress("unused")
fun View.dpToPx(dp: Int): Float =
    TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics)

/**
 * The receiver is meant to be the target's parent: getHitRect reports parent coordinates, and the
 * delegate is set on the receiver.
 */
fun View.expandTouchArea(targetView: View, extraPadding: Int) {
  // Posting defers the measurement until after the pending layout pass; a view that has not been
  // laid out reports an empty hit rect.
  post {
    expandHitRect(targetView, extraPadding, this)
  }
}

private fun expandHitRect(targetView: View, extraPadding: Int, forView: View) {
  val rect = Rect()
  targetView.getHitRect(rect)
  rect.top -= extraPadding
  rect.left -= extraPadding
  rect.right += extraPadding
  rect.bottom += extraPadding
  // Setting this replaces any delegate already on forView, so only one target per parent can be
  // expanded this way.
  forView.touchDelegate = TouchDelegate(rect, targetView)
}
