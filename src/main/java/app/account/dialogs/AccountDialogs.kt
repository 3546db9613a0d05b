/*
 * Builds the account-deletion dialogs for a fragment: a password dialog whose confirm action is
 * gated on a typed phrase, a success dialog that leads to logout, and a retry dialog for page
 * errors. The password dialog and the view model are linked by an observer on deleteResultLive.
 * The action listener shows progress and calls onSubmit, and each result either restores the form
 * with a snackbar or swaps to the success dialog. View references sit in locals shared by the
 * dialog callbacks and that observer.
 */
package app.account.dialogs

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.android.material.snackbar.Snackbar
import javax.inject.Provider
import uk.co.valroro.odins.R.id as DialogIds
import app.dialog.showFragmentDialog as createDialog
import dialogs.createThemedDialog
import app.events2.observeEvent
import snackbar.makeFragmentSnackbar
import uk.co.valroro.odins.R.layout as LayoutIds
import uk.co.valroro.odins.R.string as MessageIds
import uk.co.valroro.odins.R.id as ViewIds
import account.DeleteResult
import uk.co.valroro.lib.dialog.ThemedDialog
import java.io.IOException

internal class AccountDialogs(
    private val viewModelProvider: Provider<DeleteAccountViewModel>,
    private val backNavigation: BackNavigation,
    private val logOutAction: LogOutAction
) {
    /**
     * Must be called once the fragment has a view, because the observer is registered on
     * viewLifecycleOwner. The outcome of onSubmit comes back only through deleteResultLive, never
     * through a return value.
     */
    fun createPasswordDialog(fragment: Fragment, onSubmit: () -> Unit): ThemedDialog {
        val deleteSuccessDialog = deleteSuccessDialog(fragment, logOutAction)
        val viewModel: DeleteAccountViewModel by fragment.viewModels {
            DeleteAccountViewModel.factory(viewModelProvider)
        }
        // These are filled when the dialog inflates its content and are read by the action
        // listener and the result observer. Each null-safe access does nothing before inflation or
        // after reset.
        var progressBar: ProgressBar? = null
        var loadingContent: LinearLayout? = null
        var confirmWatcher: TextWatcher? = null
        var confirmInput: EditText? = null
        val passwordDialog = fragment.createThemedDialog("password_dialog") {
            // Drops the view references and detaches the watcher, so a dismissed or destroyed
            // dialog stops holding or updating the old views.
            fun reset() {
                progressBar = null
                confirmWatcher?.let { confirmInput?.removeTextChangedListener(it) }
                confirmWatcher = null
                loadingContent = null
            }
            contentListener = {
                val view = LayoutInflater.from(it.context).inflate(LayoutIds.passwordDialog, it, false)
                val confirmField = view.findViewById<EditText>(ViewIds.confirmField)
                confirmInput = confirmField
                progressBar = view.findViewById(ViewIds.progressBar)
                loadingContent = view.findViewById(ViewIds.loadingContent)
                val positiveButton = (it.parent as ViewGroup).findViewById<TextView>(DialogIds.actionButton)
                positiveButton.isEnabled = false
                // The action stays disabled until the confirmation phrase is typed exactly
                val textWatcher = object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    // The whole text is compared on every change, so a trailing space or a
                    // different case keeps the button off, and deleting one character disables it
                    // again.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        positiveButton.isEnabled =
                            (s.toString() == fragment.getString(MessageIds.confirmPhrase))
                    }
                }
                confirmField.addTextChangedListener(textWatcher)
                confirmWatcher = textWatcher

                it.addView(view)
            }
            dismissListener = { reset() }
            destroyListener = { reset() }
            setTitle(fragment.getString(MessageIds.passwordTitle))
            setActionText(fragment.getString(MessageIds.confirmButton))
            setCancelText(fragment.getString(MessageIds.cancelText))
            // Hides the form and shows the spinner before handing off; the observer reverses this
            // only for a DeleteResult.Error.
            actionListener = {
                progressBar?.visibility = View.VISIBLE
                loadingContent?.visibility = View.GONE
                onSubmit()
            }
        }
        // Result values other than Error and Success fall through both branches and leave the
        // dialog unchanged.
        viewModel.deleteResultLive.observeEvent(fragment.viewLifecycleOwner) { result ->
            result.fold(
                onSuccess = { deleteResult ->
                    if (deleteResult is DeleteResult.Error) {
                        progressBar?.visibility = View.GONE
                        loadingContent?.visibility = View.VISIBLE
                        showSnackbar(
                            fragment,
                            fragment.getString(MessageIds.deleteStatusMessage, deleteResult.errorType.toString())
                        ).show()
                    } else if (deleteResult == DeleteResult.Success) {
                        // Only Success moves on, to the success dialog built at the start of this
                        // method.
                        passwordDialog.dismissDialog()
                        deleteSuccessDialog.show()
                    }
                },
                onFailure = { error ->
                    showSnackbar(fragment, errorMessage(fragment, error)).show()
                }
            )
        }
        return passwordDialog
    }

    /**
     * Returns the snackbar without showing it, so callers must call show(). A tap on its view
     * dismisses it.
     */
    private fun showSnackbar(
        fragment: Fragment,
        text: CharSequence
    ): Snackbar {
        return fragment.makeFragmentSnackbar(text).apply {
            view.setOnClickListener { dismiss() }
        }
    }

    /**
     * Picks the message by exception type. A SocketTimeoutException is an IOException subclass, so
     * it gives the network message, while any other throwable, such as an IllegalStateException,
     * gives the generic one.
     */
    private fun errorMessage(
        fragment: Fragment,
        throwable: Throwable
    ): String {
        return if (throwable is IOException) {
            fragment.getString(MessageIds.networkErrorMessage)
        } else fragment.getString(MessageIds.unknownErrorMessage)
    }

    /**
     * Back and outside taps cannot close this dialog, so the user must either retry, which reruns
     * action, or leave through backNavigation.
     */
    fun retryPageDialog(fragment: Fragment, throwable: Throwable, action: () -> Unit): ThemedDialog {
        val errorMessage = errorMessage(fragment, throwable)
        return fragment.createDialog("retry_page_dialog") {
            setTitle(errorMessage)
            setPositiveText(fragment.getString(MessageIds.retryButton))
            setNegativeText(fragment.getString(MessageIds.cancelText))
            setPositiveListener { action() }
            setNegativeListener { backNavigation.pressBack(fragment) }
            setConfigurer {
                it.setCancelable(false)
                it.setCanceledOnTouchOutside(false)
            }
        }
    }

    /**
     * Cannot be cancelled, so its button is the only way out. That button calls requireActivity,
     * which throws if the fragment is detached.
     */
    private fun deleteSuccessDialog(fragment: Fragment, logOutAction: LogOutAction): ThemedDialog {
        return fragment.createDialog("delete_success_dialog") {
            setTitle(fragment.getString(MessageIds.deleteSuccessTitle))
            setPositiveText(fragment.getString(MessageIds.deleteSuccessButton))
            setConfigurer {
                it.setCanceledOnTouchOutside(false)
                it.setCancelable(false)
            }
            setPositiveListener {
                logOutAction.logOut(fragment.requireActivity())
            }
        }
    }

    companion object
}
