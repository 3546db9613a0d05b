/*
 * Wraps a ThemedDialogBuilder for the dialog blocks: texts and button listeners go straight to it,
 * the message stays here for buildDialog, and the show action and configurer are held apart and
 * merged into one builder show listener.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import uk.co.valroro.lib.dialog.ThemedDialog.ThemedDialogBuilder

class DialogBuilder(
    private val builder: ThemedDialogBuilder
) {

    /**
     * Read by the content listener that buildDialog installs, at the time the dialog content is
     * built.
     */
    var message: CharSequence? = null

    val positiveListener: ((DialogInterface) -> Unit)?
        get() = builder.actionListener

    val negativeListener: ((DialogInterface) -> Unit)?
        get() = builder.cancelListener

    /**
     * Gives only the caller's show action, never the merged listener, so wrapping it does not pull
     * in the configurer.
     */
    val onShowListener: ((Dialog) -> Unit)?
        get() = showAction

    private var showAction: ((Dialog) -> Unit)? = null

    private var configurer: ((Dialog) -> Unit)? = null

    /**
     * Rebuilt on every change to either part; with both null the builder gets null, otherwise the
     * configurer runs before the show action.
     */
    private fun applyShowListener() {
        val show = showAction
        val config = configurer
        builder.showListener = if (show == null && config == null) null else { dialog: Dialog ->
            config?.invoke(dialog)
            show?.invoke(dialog)
        }
    }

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
        showAction = action
        applyShowListener()
    }

    fun setDismissListener(action: ((DialogInterface) -> Unit)?) {
        builder.dismissListener = action
    }

    /** Configures the shown dialog itself (whether it can be cancelled, for one). */
    fun setConfigurer(action: ((Dialog) -> Unit)?) {
        configurer = action
        applyShowListener()
    }

    fun setTitle(title: CharSequence?) {
        builder.setTitle(title)
    }
}
