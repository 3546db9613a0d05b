/*
 * Wraps a ThemedDialogFragment so callers can show and dismiss it by tag and receive its show,
 * action, cancel, dismiss and content events as plain callbacks. Registered as a lifecycle
 * observer on a host, it starts observing the DialogViewModel events on ON_CREATE and routes each
 * event type to the matching builder listener. On ON_DESTROY it runs the destroy listener and
 * drops its fragment reference.
 */
package uk.co.valroro.lib.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.dialog.DialogViewModel

class ThemedDialog(
    private val fragmentManager: FragmentManager,
    private val viewModel: DialogViewModel,
    private val builder: ThemedDialogBuilder,
    private val tag: String
) : LifecycleEventObserver {

    var dialogFragment: ThemedDialogFragment? = null

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // The host fragment or activity is the observer owner, so observation ends with the host.
        // Any other owner type is not observed and listener callbacks never fire.
        if (event === Lifecycle.Event.ON_CREATE) {
            val owner: LifecycleOwner = when (source) {
                is Fragment -> source
                is Activity -> source
                else -> null
            } ?: return
            observeEvents(owner)
        }

        if (event == Lifecycle.Event.ON_DESTROY) {
            builder.destroyListener?.invoke()
            dialogFragment = null
        }
    }

    fun dismissDialog() {
        // Also dismisses any fragment attached under the same tag, which may be one this instance
        // does not reference.
        dialogFragment?.dismiss()
        (fragmentManager.findFragmentByTag(tag) as? ThemedDialogFragment)?.dismiss()
    }

    fun show() {
        // Any earlier dialog under this tag is dismissed before the new one is added with the same
        // tag.
        dismissDialog()

        ThemedDialogFragment.FACTORY.newInstance(builder.args).let { dialog ->
            dialog.show(fragmentManager, tag)
            dialogFragment = dialog
        }
    }

    private fun observeEvents(owner: LifecycleOwner) {
        // Because the host is the owner, these callbacks stop once the host is destroyed.
        viewModel.events.observe(owner) {
            when (it) {
                is DialogViewModel.DialogEvent.ShowEvent -> builder.showListener?.invoke(it.dialog)
                is DialogViewModel.DialogEvent.ActionEvent -> builder.actionListener?.invoke(it.dialog)
                is DialogViewModel.DialogEvent.CancelEvent -> builder.cancelListener?.invoke(it.dialog)
                is DialogViewModel.DialogEvent.DismissEvent -> builder.dismissListener?.invoke(it.dialog)
                is DialogViewModel.DialogEvent.ContentEvent -> builder.contentListener?.invoke(it.content)
                // DialogViewModel.clear() posts null to drop the last event; there is nothing to deliver.
                null -> Unit
            }
        }
    }

    /**
     * Setters write into the args object that show passes to each new fragment.
     */
    class ThemedDialogBuilder(val args: ThemedDialogFragment.Args) {

        var showListener: ((dialog: Dialog) -> Unit)? = null
        var actionListener: ((dialog: DialogInterface) -> Unit)? = null
        var cancelListener: ((dialog: DialogInterface) -> Unit)? = null
        var contentListener: ((content: ViewGroup) -> Unit)? = null
        var dismissListener: ((dialog: DialogInterface) -> Unit)? = null
        var destroyListener: (() -> Unit)? = null

        fun setTitle(title: CharSequence?) {
            args.title = title
        }

        fun setActionText(actionText: CharSequence?) {
            args.actionButtonText = actionText
        }

        fun setCancelText(cancelText: CharSequence?) {
            args.cancelButtonText = cancelText
        }

        /**
         * JvmName gives Java callers a name distinct from the generated contentListener property
         * setter, which has the same JVM signature.
         */
        @JvmName("listenToContent")
        fun setContentListener(listener: (content: ViewGroup) -> Unit) {
            contentListener = listener
        }

        @JvmName("listenToCancel")
        fun setCancelListener(listener: (dialog: DialogInterface) -> Unit) {
            cancelListener = listener
        }
    }
}
