/*
 * Wraps a dialog's existing listeners so that dismiss, cancel, positive or negative actions set
 * light status bar icons on the given activity before the earlier listener runs. One overload
 * works on a DialogBuilder, the other on a ThemedDialogBuilder.
 */
package app.dialog

import androidx.fragment.app.FragmentActivity
import app.ui.setLightStatusBarIcons
import uk.co.valroro.lib.dialog.ThemedDialog.ThemedDialogBuilder

// Restores light status bar icons whenever the dialog is closed, then runs the previous listener
fun DialogBuilder.applyListeners(fragmentActivity: FragmentActivity) {
    // Each old listener is copied to a local before it is replaced; reading the property inside
    // the new lambda would reach the new lambda itself and recurse.
    val showListener = onShowListener
    setOnShowListener {
        it.apply {
            setOnDismissListener { fragmentActivity.setLightStatusBarIcons(true) }
            setOnCancelListener { fragmentActivity.setLightStatusBarIcons(true) }
        }
        showListener?.invoke(it)
    }

    val positiveListener = positiveListener
    setPositiveListener {
        fragmentActivity.setLightStatusBarIcons(true)
        positiveListener?.invoke(it)
    }
    val negativeListener = negativeListener
    setNegativeListener {
        fragmentActivity.setLightStatusBarIcons(true)
        negativeListener?.invoke(it)
    }
}

fun ThemedDialogBuilder.applyListeners(fragmentActivity: FragmentActivity) {
    // This is the builder's current show listener, which after DialogBuilder edits already
    // includes any configurer.
    val showListener = showListener
    this.showListener = {
        it.apply {
            setOnDismissListener { fragmentActivity.setLightStatusBarIcons(true) }
            setOnCancelListener { fragmentActivity.setLightStatusBarIcons(true) }
        }
        showListener?.invoke(it)
    }

    val actionListener = actionListener
    this.actionListener = {
        fragmentActivity.setLightStatusBarIcons(true)
        actionListener?.invoke(it)
    }
    val cancelListener = cancelListener
    this.cancelListener = {
        fragmentActivity.setLightStatusBarIcons(true)
        cancelListener?.invoke(it)
    }
}
