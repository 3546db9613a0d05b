package uk.co.valroro.widgets.link

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import mention.dpToPx

/**
 * Same shape as the add-link outline: 5dp past the right edge with a 5dp radius leaves only the
 * left corners rounded.
 */
class CommentLinkOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View?, outline: Outline?) {
        // The outline reaches past the right edge, so only the left corners are rounded
        outline?.setRoundRect(
            0,
            0,
            (view!!.width + view.dpToPx(5)).toInt(),
            view.height,
            view.dpToPx(5)
        )
    }
}
