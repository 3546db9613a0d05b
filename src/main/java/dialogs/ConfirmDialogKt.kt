/*
 * Builds and shows an activity dialog with a title, a message, a positive button labelled by the
 * caller and a localised cancel button.
 */
package dialogs

import android.content.Context
import android.content.DialogInterface
import app.dialog.showActivityDialog
import uk.co.valroro.odins.R

/**
 * Asks the user to confirm: onConfirm runs when the positive button is tapped; cancel only closes.
 */
fun Context.showConfirmDialog(
    title: CharSequence?,
    message: CharSequence?,
    positiveText: CharSequence?,
    onConfirm: (DialogInterface, Int) -> Unit
) {
    showActivityDialog {
        setTitle(title)
        this.message = message
        setPositiveText(positiveText)
        setNegativeText(getString(R.string.cancel_button))
        // The listener receives only the dialog, so BUTTON_POSITIVE is supplied to match the
        // standard two-argument callback.
        setPositiveListener { onConfirm(it, DialogInterface.BUTTON_POSITIVE) }
    }.show()
}
