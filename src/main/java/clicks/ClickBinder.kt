package clicks

import android.view.View

/**
 * Binds a click handler to the view; the handler receives the clicked view.
 */
fun View.bind(onClick: (View) -> Unit) = setOnClickListener { onClick(it) }
