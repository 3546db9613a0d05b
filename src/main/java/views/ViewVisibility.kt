/*
 * GONE removes the view from layout; VISIBLE restores it.
 */
package views

import android.view.View

/** Takes the view out of the layout. */
fun View.hide() {
    visibility = View.GONE
}

/** Shows the view again. */
fun View.unhide() {
    visibility = View.VISIBLE
}
