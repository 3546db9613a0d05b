/*
 * A RelativeLayout whose only behaviour is switching its verified mark child on or off.
 */
package uk.co.valroro.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import uk.co.valroro.odins.R

/**
 * Holds an avatar image (child avatar_image) and a verified mark (child verified_mark) that shows
 * only for verified users.
 */
class VerifiedImageHolder @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    fun setVerified(verified: Boolean) {
        // The child is looked up on every call; if no child has the id, the call does nothing.
        findViewById<View>(R.id.verified_mark)?.visibility = if (verified) View.VISIBLE else View.GONE
    }
}
