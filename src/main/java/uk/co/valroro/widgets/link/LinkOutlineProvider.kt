package uk.co.valroro.widgets.link

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import mention.dpToPx

/**
 * The outline extends 5dp below the view with a 5dp radius, so the bottom corners are clipped
 * away.
 */
class LinkOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View?, outline: Outline?) {
        // The outline reaches past the bottom edge, so only the top corners are rounded
        outline?.setRoundRect(
            0,
            0,
            view!!.width,
            (view.height + view.dpToPx(5)).toInt(),
            view.dpToPx(5)
        )
    }
}
