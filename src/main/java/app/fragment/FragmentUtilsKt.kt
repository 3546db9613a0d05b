/*
 * Helpers for a fragment that gate work on being online and otherwise show the no-internet
 * snackbar from SnackbarHelper.
 */
package app.fragment

import androidx.fragment.app.Fragment
import app.player.SnackbarHelper
import redirect.Connectivity

/**
 * requireActivity throws when the fragment is not attached, so call this only while attached;
 * offline with no view, nothing is shown.
 */
inline fun Fragment.runWhenPermitted(task: () -> Unit) {
    val activity = requireActivity()
    if (Connectivity.isOnline(activity)) {
        task.invoke()
    } else {
        val rootView = view
        if (rootView != null) {
            SnackbarHelper(rootView).showNoInternetIfOffline()
        }
    }
}

fun Fragment.dismissDialog() {
    createDialog()?.showNoInternetIfOffline()
}

fun Fragment.createDialog(): SnackbarHelper? {
    // Returns null once the view is gone, so dismissDialog then does nothing.
    return view?.let {
        SnackbarHelper(activity)
    }
}
