/*
 * Builds red error snackbars that stay on screen until dismissed, either from a given view or from
 * a fragment's root view.
 */
package snackbar

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.R.id as ResourceIds
import com.google.android.material.snackbar.Snackbar

/**
 * Error snackbar
 */
fun makeErrorSnackbar(view: View, text: CharSequence): Snackbar {
	val snackbar = Snackbar.make(view, text, Snackbar.LENGTH_INDEFINITE)
	val snackbarView = snackbar.view
	snackbarView.setBackgroundColor(Color.RED)
	// Found by the Material library's own snackbar_text id, so that the text's background and
	// colour can be set as well.
	val snackbarTextView = snackbarView.findViewById<TextView>(ResourceIds.snackbar_text)
	snackbarTextView.setBackgroundColor(Color.RED)
	snackbarTextView.setTextColor(Color.WHITE)

	return snackbar
}

fun Fragment.makeFragmentSnackbar(text: CharSequence): Snackbar {
	// requireView throws if the fragment has no view, so call this only while the fragment's view
	// exists.
	return makeErrorSnackbar(requireView(), text)
}
