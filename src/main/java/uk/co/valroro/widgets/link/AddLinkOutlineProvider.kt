package uk.co.valroro.widgets.link

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import util.DimensionUtils.dpToPx

/**
 * The outline is 5dp wider than the view and the corner radius is also 5dp, so the right corners
 * fall outside the clip.
 */
class AddLinkOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View?, outline: Outline?) {
        // The outline reaches past the right edge, so only the left corners are rounded
        outline?.setRoundRect(
            0,
            0,
            (view!!.width + dpToPx(view.context, 5)).toInt(),
            view.height,
            dpToPx(view.context, 5).toFloat()
        )
    }
}
