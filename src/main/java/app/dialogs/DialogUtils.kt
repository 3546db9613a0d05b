/*
 * Builds AlertDialogs for messages and for text input. showDialog falls back to a toast when the
 * context is not an activity; showInputDialog has no such fallback.
 */
package app.dialogs

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog

/**
 * Plain message dialogs. Outside an activity (a service, say) no window can hold a dialog, so the
 * message is shown as a toast instead.
 */
object DialogUtils {
    fun showDialog(
        context: Context,
        title: String?,
        message: String?,
        positiveText: String? = null,
        negativeText: String? = null,
        positiveListener: DialogInterface.OnClickListener? = null,
        negativeListener: DialogInterface.OnClickListener? = null
    ) {
        if (context !is Activity) {
            // The toast shows the message, or the title when the message is null.
            Toast.makeText(context, message ?: title, Toast.LENGTH_LONG).show()
            return
        }
        // The positive button defaults to the platform OK text. The negative button is added only
        // when its text is given, so a null negativeText yields a one-button dialog.
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveText ?: context.getString(android.R.string.ok), positiveListener)
            .apply { if (negativeText != null) setNegativeButton(negativeText, negativeListener) }
            .show()
    }

    /**
     * Asks for a line of text; onText gets it when the user confirms.
     */
    fun showInputDialog(context: Context, title: String?, message: String?, hint: String?, onText: (String) -> Unit) {
        // The text is read only when OK is pressed. Cancel closes the dialog without calling
        // onText.
        val input = EditText(context).apply { this.hint = hint }
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setView(input)
            .setPositiveButton(context.getString(android.R.string.ok)) { _, _ -> onText(input.text.toString()) }
            .setNegativeButton(context.getString(android.R.string.cancel), null)
            .show()
    }
}
