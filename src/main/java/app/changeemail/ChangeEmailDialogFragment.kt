/*
 * Lets the user replace their email address in a dialog that forwards edits and submit clicks to
 * ChangeEmailViewModel and draws each state it publishes. Text changes are validated there, and
 * renderState turns the resulting validation, error or success state into the accept button's
 * enabled flag, the field error, a toast or dismissal. The current email arrives as an argument
 * and is copied into the view model before the views are set up.
 */
package app.changeemail

import account.AccountRepository
import android.app.Dialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputLayout
import extensions.clicks
import core.either.also as ifNotNull
import core.either.ifNull
import uk.co.valroro.odins.R.id as ViewIds
import app.logging2.LogHub
import app.settings.SettingsInteractor
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.layout.DRelativeLayout
import uk.co.valroro.theme.widget.text.DTextInputEditText
import uk.co.valroro.theme.widget.text.DTextInputLayout
import uk.co.valroro.theme.widget.text.DTextView
import validation.EmailValidator
import app.ui.LambdaViewModelFactory

class ChangeEmailDialogFragment : HiltChangeEmailDialogFragment() {

    /**
     * Built lazily through the factory, so both repositories must already be assigned when it is
     * first read in onCreateDialog; ViewModelProvider reuses an instance already stored for this
     * fragment instead of calling the factory.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, LambdaViewModelFactory {
            ChangeEmailViewModel(
                requireActivity().application,
                accountRepository,
                settingsRepository
            )
        }).get(ChangeEmailViewModel::class.java)
    }

    /**
     * Must be set before viewModel is first read, or reading them throws.
     */
    lateinit var accountRepository: AccountRepository
    lateinit var settingsRepository: SettingsInteractor

    private val subtitle by lazy { dialogView.findViewById<DTextView>(ViewIds.W_DIALOG_CHANGE_EMAIL_SUBTITLE) }
    private val emailTextInputEdit by lazy { dialogView.findViewById<DTextInputEditText>(ViewIds.W_DIALOG_REQUEST_CHANGE_INPUT) }
    private val emailLayout by lazy { dialogView.findViewById<DTextInputLayout>(ViewIds.W_DIALOG_REQUEST_CHANGE_LAYOUT) as TextInputLayout }

    private val dialogCancelButton by lazy { dialogView.findViewById<DRelativeLayout>(ViewIds.W_DIALOG_BUTTON_UPLOAD_CANCEL) }
    private val dialogAcceptButton by lazy { dialogView.findViewById<DRelativeLayout>(ViewIds.W_DIALOG_BUTTON_UPLOAD_ACCEPT) }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Set before setupViews because the subtitle formats it and onEmailChanged compares input
        // against it.
        viewModel.lastEmail = arguments?.getString(EMAIL_TAG)

        setupViews()
        setupButtons()

        // Initial accept state from whatever text the field holds, applied through
        // setConfirmEnabled, which does nothing while the fragment has no view.
        setConfirmEnabled(EmailValidator.isValidEmail(emailTextInputEdit.text.toString()))

        return dialog
    }

    override fun onDestroy() {
        super.onDestroy()
        onStopViewModel()
    }

    override fun onStart() {
        super.onStart()
        onStartViewModel()
    }

    override fun getLayoutId(): Int = R.layout.dialog_change_email

    override fun onDestroyView() {
        super.onDestroyView()
    }


    private fun setupViews() {
        val tint = ContextCompat.getColor(requireActivity(), R.color.fixed_color_grey_7B)

        emailTextInputEdit.apply {
            backgroundTintList = ColorStateList.valueOf(tint)
        }

        // Observing with the fragment as owner delivers the current state once it is started, so
        // the initial ValidationState(valid = false) disables accept before any typing.
        viewModel.view.observe(this, Observer { renderState(it) })

        emailLayout.hint = getString(R.string.dialog_change_email_hint)

        subtitle.text = getString(R.string.dialog_change_email_subtitle, viewModel.lastEmail)

        emailLayout.isCounterEnabled = false
        emailTextInputEdit.addTextChangedListener(object : android.text.TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Every edit is revalidated in the view model, which answers through renderState.
            override fun afterTextChanged(s: Editable?) = viewModel.onEmailChanged(s)
        })
    }

    private fun setupButtons() {
        dialogAcceptButton.clicks {
            val email = emailTextInputEdit.text.toString()
            if (EmailValidator.isValidEmail(email)) {
                // Disabled until a reply arrives so repeated taps send one request; ErrorState
                // re-enables it and SuccessState dismisses.
                dialogAcceptButton.isEnabled = false
                viewModel.changeEmail(email)
            } else {
                // An invalid address sends nothing and is only logged.
                LogHub.instance.logWarning("ChangeEmailDialogFragment", "Username is not valid")
            }
        }

        dialogCancelButton.clicks {
            dismiss()
        }
    }

    private fun showToast(message: String) {
        dialogAcceptButton.isEnabled = true
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    private fun renderState(view: ChangeEmailState) {
        when (view) {
            is ChangeEmailState.ValidationState -> {
                setAcceptEnabled(view.valid)
                // A message means the input is invalid, so it becomes the field error; without one
                // the error display is switched off.
                view.message.ifNotNull {
                    emailLayout.error = it
                    emailLayout.isErrorEnabled = true
                }.ifNull {
                    emailLayout.isErrorEnabled = false
                }
            }
            is ChangeEmailState.ErrorState -> {
                // Covers both server errors and the confirmation-required case, and lets the user
                // retry.
                Toast.makeText(context, view.message, Toast.LENGTH_LONG).show()
                setAcceptEnabled(true)
            }
            is ChangeEmailState.SuccessState -> {
                // The callback runs before the toast and dismissal, while the dialog is still
                // attached.
                notifyCallback(view.email)
                showToast(getString(R.string.change_email_without_confirmation, view.email))
                dismiss()
            }
        }
    }

    private fun setAcceptEnabled(enabled: Boolean) {
        dialogAcceptButton.isEnabled = enabled
    }

    /**
     * Unlike setAcceptEnabled, this finds the button through the fragment's view rather than
     * dialogView, so it has no effect when that view is null.
     */
    private fun setConfirmEnabled(enabled: Boolean) {
        view?.findViewById<DRelativeLayout>(ViewIds.W_DIALOG_BUTTON_UPLOAD_ACCEPT)?.apply {
            isEnabled = enabled
        }
    }

    private fun onStartViewModel() {
        viewModel.resetRequests()
    }

    private fun onStopViewModel() {
        // Cleared only when the dialog is destroyed, so a result that arrives while it is stopped
        // is kept by the view state and shown once it starts again.
        viewModel.clearRequests()
    }

    companion object {
        private const val EMAIL_TAG = "email"

        /**
         * A null email is stored as is and ends up in the subtitle text and as the value input is
         * compared against.
         */
        fun newInstance(email: String?): ChangeEmailDialogFragment {
            val fragment = ChangeEmailDialogFragment()
            val args = Bundle()
            args.putString(EMAIL_TAG, email)
            fragment.arguments = args
            return fragment
        }
    }
}
