package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import uk.co.valroro.lib.dialog.ThemedDialog.ThemedDialogBuilder

/**
 * Wraps ThemedDialogBuilder. "Positive" maps to its action, "negative" to its cancel.
 */
class DialogBuilder(
    private val builder: ThemedDialogBuilder
) {

    /**
     * Held here, not in the builder. buildDialog reads it only when the dialog content is
     * inflated.
     */
    var message: CharSequence? = null

    /**
     * Returns whatever listener is currently set, so applyListeners can wrap it.
     */
    val positiveListener: ((DialogInterface) -> Unit)?
        get() = builder.actionListener

    val negativeListener: ((DialogInterface) -> Unit)?
        get() = builder.cancelListener

    val onShowListener: ((Dialog) -> Unit)?
        get() = builder.showListener

    fun setPositiveText(text: CharSequence?) {
        builder.setActionText(text)
    }

    fun setNegativeText(text: CharSequence?) {
        builder.setCancelText(text)
    }

    fun setPositiveListener(action: ((DialogInterface) -> Unit)?) {
        builder.actionListener = action
    }

    fun setNegativeListener(action: ((DialogInterface) -> Unit)?) {
        builder.cancelListener = action
    }

    fun setOnShowListener(action: ((Dialog) -> Unit)?) {
        builder.showListener = action
    }

    fun setDismissListener(action: ((DialogInterface) -> Unit)?) {
        builder.dismissListener = action
    }

    /** Configures the shown dialog itself (whether it can be cancelled, for one). */
    fun setConfigurer(action: ((Dialog) -> Unit)?) {
        builder.showListener = action
    }

    fun setTitle(title: CharSequence?) {
        builder.setTitle(title)
    }
}
