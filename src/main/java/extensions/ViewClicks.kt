package extensions

import android.view.View

/**
 * Runs the action on each click of the view.
 */
inline fun View.clicks(crossinline action: () -> Unit) = setOnClickListener { action() }
