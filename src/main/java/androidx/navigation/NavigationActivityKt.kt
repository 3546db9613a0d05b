/*
 * Lets an Activity find the NavController hosted in a view.
 */
package androidx.navigation

import android.app.Activity

fun Activity.findNavController(viewId: Int): NavController {
	return Navigation.findNavController(this, viewId)
}
