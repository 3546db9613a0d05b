/*
 * Navigates by matching a URI against the navigation graph's deep links.
 */
package deeplinks

import android.net.Uri
import androidx.navigation.NavController
import androidx.navigation.NavDeepLinkRequest

/**
 * Opens the destination of the graph that the deep link names; a link no destination matches is
 * ignored.
 */
fun navigateToDeepLink(navController: NavController, uri: Uri) {
    try {
        // navigate throws IllegalArgumentException when nothing matches; catching it leaves the
        // current screen in place.
        navController.navigate(NavDeepLinkRequest.Builder.fromUri(uri).build())
    } catch (e: IllegalArgumentException) {
        // no destination in the graph matches the deep link
    }
}
