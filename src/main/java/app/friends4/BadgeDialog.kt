/*
 * Builds an AlertDialog from the badge's fields on the fragment's activity, adding an image view
 * only when the badge has an icon url.
 */
package app.friends4

import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.glide.ImageLoader2
import app.profile.BadgeData

/**
 * A profile badge opened from the wall: its icon, name and description, closed with OK.
 */
class BadgeDialog private constructor(private val fragment: Fragment, private val badge: BadgeData) {

    companion object {
        fun create(fragment: Fragment, badge: BadgeData): BadgeDialog = BadgeDialog(fragment, badge)
    }

    fun show() {
        // requireActivity throws when the fragment is not attached, so show must be called while
        // it is.
        val context = fragment.requireActivity()
        // A badge without an icon shows only its texts.
        val icon = badge.iconUrl?.takeIf { it.isNotBlank() }?.let { url ->
            ImageView(context).apply {
                // Keeps the icon's aspect ratio when the view resizes to fit the dialog.
                adjustViewBounds = true
                ImageLoader2.loadImage(this, url)
            }
        }
        AlertDialog.Builder(context)
            .setTitle(badge.name)
            .setMessage(badge.description)
            .apply { icon?.let { setView(it) } }
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
