/*
 * Creates ThemedDialog instances tied to a fragment or to an activity. Each builds the dialog's
 * configuration, fetches a DialogViewModel by tag from the owner's store and calls clear on it,
 * then registers the dialog as an observer of the owner's lifecycle.
 */
package dialogs

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.dialog.DialogViewModel
import uk.co.valroro.lib.dialog.ThemedDialog
import uk.co.valroro.lib.dialog.ThemedDialogFragment

/**
 * A themed dialog of this fragment whose content the builder supplies (its content listener).
 */
fun Fragment.createThemedDialog(tag: String, build: ThemedDialog.ThemedDialogBuilder.() -> Unit): ThemedDialog {
    // apply runs the builder lambda as a receiver, whereas the activity variant passes the builder
    // as an argument through also.
    val builder = ThemedDialog.ThemedDialogBuilder(ThemedDialogFragment.Args()).apply(build)
    val viewModel = ViewModelProvider(viewModelStore, DialogViewModel.Factory)
        .get(tag, DialogViewModel::class.java)
        .also { it.clear() }
    return ThemedDialog(childFragmentManager, viewModel, builder, tag).also { lifecycle.addObserver(it) }
}

/**
 * A themed dialog over this activity (a FragmentActivity), which the builder sets up.
 */
fun android.content.Context.themedDialog(build: (ThemedDialog.ThemedDialogBuilder) -> Unit): ThemedDialog {
    // An unchecked cast: calling this on a context that is not a FragmentActivity throws
    // ClassCastException.
    val activity = this as androidx.fragment.app.FragmentActivity
    val builder = ThemedDialog.ThemedDialogBuilder(ThemedDialogFragment.Args()).also(build)
    // Every dialog from this function uses the one tag, so they all share one view model in the
    // activity.
    val viewModel = ViewModelProvider(activity, DialogViewModel.Factory).get(THEMED_DIALOG_TAG, DialogViewModel::class.java).also { it.clear() }
    return ThemedDialog(activity.supportFragmentManager, viewModel, builder, THEMED_DIALOG_TAG).also { activity.lifecycle.addObserver(it) }
}

private const val THEMED_DIALOG_TAG = "themedDialog"
