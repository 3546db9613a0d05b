package clicks

import android.view.View

/**
 * Binds a click handler to the view; the handler receives the clicked view.
 */
fun View.bind(onClick: (View) -> Unit) = setOnClickListener { onClick(it) }

/**
 * The same binding with the view as its first argument.
 */
fun bindClick(view: View, onClick: (View) -> Unit) = view.bind(onClick)
