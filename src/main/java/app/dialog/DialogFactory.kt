/*
 * Creates dialogs for an activity or a fragment from a DialogBuilder block. Each call builds the
 * ThemedDialogBuilder, fetches a DialogViewModel keyed by the tag and resets its event, then
 * registers the resulting ThemedDialog as an observer of the owner's lifecycle. The default tag is
 * a random UUID, so a fresh ViewModel is made unless a tag is repeated.
 */
package app.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import uk.co.valroro.lib.dialog.ThemedDialog
import uk.co.valroro.lib.dialog.ThemedDialog.ThemedDialogBuilder
import uk.co.valroro.lib.dialog.ThemedDialogFragment
import uk.co.valroro.odins.R.layout as DialogLayoutRes

fun Context.showActivityDialog(
    tag: String = randomUuid(),
    builder: DialogBuilder.() -> Unit
): ThemedDialog {
    val activity = this.getFragmentActivity()
    val dialogBuilder = buildDialog(builder)
    // Scoped to the activity's ViewModel store, so every dialog shown with the same tag in that
    // activity shares one instance.
    val viewModel = ViewModelProvider(activity, DialogViewModel.Factory)
        .get(tag, DialogViewModel::class.java)
        .also { it.clear() }
    val dialog = ThemedDialog(activity.supportFragmentManager, viewModel, dialogBuilder, tag)

    activity.lifecycle.addObserver(dialog)
    return dialog
}

fun Fragment.showFragmentDialog(
    tag: String = randomUuid(),
    builder: DialogBuilder.() -> Unit
): ThemedDialog {
    val dialogBuilder = buildDialog(builder)
    // Uses the fragment's own store and child fragment manager, tying the dialog to the fragment
    // rather than its activity.
    val viewModel = ViewModelProvider(viewModelStore, DialogViewModel.Factory)
        .get(tag, DialogViewModel::class.java)
        .also { it.clear() }
    val dialog = ThemedDialog(childFragmentManager, viewModel, dialogBuilder, tag)

    lifecycle.addObserver(dialog)
    return dialog
}

fun buildDialog(builder: DialogBuilder.() -> Unit): ThemedDialogBuilder {
    val args = ThemedDialogFragment.Args()
    val themedBuilder = ThemedDialogBuilder(args)
    val dialogBuilder = DialogBuilder(themedBuilder)

    // The listener below reads message lazily, when the dialog content is built, not at this
    // point.
    builder(dialogBuilder)
    // The message is shown as a TextView inside the dialog's content area
    themedBuilder.contentListener = { parentView ->
        val context = parentView.context
        val view = LayoutInflater.from(context)
            .inflate(DialogLayoutRes.messageLayout, parentView, false) as TextView
        view.setText(dialogBuilder.message)

        parentView.addView(view)
    }

    return themedBuilder
}
