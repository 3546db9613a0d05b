/*
 * On the view's next layout it rotates the view 45 degrees about a point at its top-left corner
 * and shifts it by fractions of its measured width, once.
 */
package paywall.ui

import android.view.View

fun View.rotateOnLayout() {
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
                view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
        ) {
            // Removed first so the transform applies only once. Example: width 320 moves x by
            // 160-10=150 and y by 40+10=50, using integer division.
            view.removeOnLayoutChangeListener(this)
            pivotX = 1f
            pivotY = 0.5f
            x += (measuredWidth / 2 - measuredWidth / 32)
            y -= (measuredWidth / 8 + measuredWidth / 32)
            rotation = 45f
        }
    })
}
