/*
 * Adds to FragmentActivity (imported as d_2) a function that shows a themed dialog tagged
 * "STANDBY_LIVE_STREAM". The dialog has a message and a checkbox, and the function returns the
 * ThemedDialog from showDialogWithBuilder.
 */
package app.livestream

import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.FragmentActivity as d_2
import app.dialog.applyListeners
import app.dialog.showDialogWithBuilder
import app.ui.setLightStatusBarIcons
import uk.co.valroro.lib.dialog.ThemedDialog
import uk.co.valroro.odins.R

fun d_2.showStandbyDialog(
    message: CharSequence,
    alreadyStandby: Boolean,
    onStandby: (dontShowAgain: Boolean) -> Unit
): ThemedDialog {
    return showDialogWithBuilder("STANDBY_LIVE_STREAM") { val builder = this
        builder.setTitle(getString(R.string.standby_title))
        builder.setActionText(getString(R.string.standby))
        builder.setCancelText(getString(R.string.cancel_button))
        // The action listener is only set once the content is built, and it reads the checkbox at
        // click time. When alreadyStandby is true, the checkbox is hidden but checked, so
        // onStandby receives true.
        builder.contentListener = { parent ->
            val view = LayoutInflater.from(parent.context).inflate(R.layout.dialog_disciple_standby, parent, false)
            view.findViewById<TextView>(R.id.message).text = message
            val checkbox: CheckBox = view.findViewById(R.id.checkbox)
            checkbox.visibility = if (alreadyStandby) View.GONE else View.VISIBLE
            if (alreadyStandby) checkbox.isChecked = true
            builder.actionListener = {
                setLightStatusBarIcons(true)
                onStandby(checkbox.isChecked)
            }
            parent.addView(view)
        }
        // Runs after the texts and the content listener have been set on the builder.
        builder.applyListeners(this@showStandbyDialog)
    }
}
