/*
 * Same set-up as the DialogBuilder variants, but the caller configures the ThemedDialogBuilder
 * directly, so no message view is added and listeners go on the builder itself.
 */
package app.dialog

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import uk.co.valroro.lib.dialog.ThemedDialog
import uk.co.valroro.lib.dialog.ThemedDialog.ThemedDialogBuilder
import uk.co.valroro.lib.dialog.ThemedDialogFragment

fun Context.showDialogWithBuilder(
    tag: String = randomUuid(),
    builder: ThemedDialogBuilder.() -> Unit
): ThemedDialog {
    val activity = this.getFragmentActivity()
    val args = ThemedDialogFragment.Args()
    val viewModel = ViewModelProvider(activity, DialogViewModel.Factory)
        .get(tag, DialogViewModel::class.java)
        .also { it.clear() }
    // apply runs the block on a fresh builder around new Args and passes that builder on.
    val dialog = ThemedDialog(
        fragmentManager = activity.supportFragmentManager,
        viewModel = viewModel,
        builder = ThemedDialogBuilder(args).apply(builder),
        tag = tag
    )

    activity.lifecycle.addObserver(dialog)
    return dialog
}

/**
 * Unlike the activity variant, the tag has no default, so the caller picks which fragment-scoped
 * ViewModel is reused.
 */
fun Fragment.showFragmentWithBuilder(
    tag: String,
    builder: ThemedDialogBuilder.() -> Unit
): ThemedDialog {
    val args = ThemedDialogFragment.Args()
    val viewModel = ViewModelProvider(viewModelStore, DialogViewModel.Factory)
        .get(tag, DialogViewModel::class.java)
        .also { it.clear() }
    val dialog = ThemedDialog(
        fragmentManager = this.childFragmentManager,
        viewModel = viewModel,
        builder = ThemedDialogBuilder(args).apply(builder),
        tag = tag
    )

    lifecycle.addObserver(dialog)
    return dialog
}
