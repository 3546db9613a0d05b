/*
 * Stand-in for Toro's ToroUtil (im.ene.toro, not served by a registry here), with the member the
 * app calls.
 */
package im.ene.toro

import android.graphics.Rect
import android.view.View
import android.view.ViewParent

object ToroUtil {

    /**
     * The share (0 to 1) of the player's view that shows inside its parent.
     */
    @JvmStatic
    fun visibleAreaOffset(player: ToroPlayer, parent: ViewParent?): Float {
        val view = player.getPlayerView()
        val area = view.width.toFloat() * view.height
        if (parent == null || area <= 0f) return 0f
        val visible = Rect()
        if (!view.getLocalVisibleRect(visible)) return 0f
        val parentView = parent as? View
        if (parentView != null) {
            val inParent = Rect()
            view.getHitRect(inParent)
            if (!inParent.intersect(0, 0, parentView.width, parentView.height)) return 0f
            visible.set(0, 0, minOf(visible.width(), inParent.width()), minOf(visible.height(), inParent.height()))
        }
        return visible.width().toFloat() * visible.height() / area
    }
}
