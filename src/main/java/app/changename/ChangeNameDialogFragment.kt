package app.changename

import android.app.Dialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import account.AccountRepository
import app.dialogs.DialogUtils
import app.logging2.LogHub
import app.settings.SettingsInteractor
import app.ui.LambdaViewModelFactory
import app.fragment.BaseDialogFragment
import form.UsernameValidator
import uk.co.valroro.odins.R.id as ViewIds
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.text.DTextInputEditText
import uk.co.valroro.theme.widget.text.DTextInputLayout
import uk.co.valroro.theme.widget.text.DTextView
import uk.co.valroro.theme.widget.layout.DRelativeLayout

/**
 * This dialog edits the username, allowing at most 26 characters. It reports the new name through
 * resultCallback once the view model reaches Done.
 */
class ChangeNameDialogFragment : BaseDialogFragment<String>() {
    private var currentUsername: String? = null

    private val subtitle by lazy { dialogView.findViewById<DTextView>(ViewIds.subtitle) }
    private val usernameTextInputEdit by lazy { dialogView.findViewById<DTextInputEditText>(ViewIds.usernameTextInputEdit) }

    private val usernameLayout by lazy { dialogView.findViewById<DTextInputLayout>(ViewIds.usernameTextInputLayout) }
    private val dialogCancelButton by lazy { dialogView.findViewById<DRelativeLayout>(ViewIds.dialogCancelButton) }
    private val dialogUpdateButton by lazy { dialogView.findViewById<DRelativeLayout>(ViewIds.dialogUpdateButton) }
    private val counterTextView by lazy { dialogView.findViewById<DTextView>(ViewIds.counterTextView) }

    private val disposables = CompositeDisposable()
    /**
     * Created lazily, so the repositories must be assigned before setupViews first touches the
     * view model.
     */
    private val viewModel by lazy {
        ViewModelProvider(
                this,
                LambdaViewModelFactory { UsernameViewModel(requireActivity().application, settingsRepository, accountRepository) }
        )
                .get(UsernameViewModel::class.java)
    }
    lateinit var settingsRepository: SettingsInteractor
    lateinit var accountRepository: AccountRepository
    private var usernameValidator: UsernameValidator? = null

    /**
     * Order matters here. The views and observers are set up first, and currentUsername must be
     * read before bindUsernameInput. bindUsernameInput creates the validator that the last line
     * dereferences.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
                .apply {
                    setupViews()
                    currentUsername = arguments?.getString(USERNAME)
                    bindUsernameInput()
                    setUpdateEnabled(usernameValidator!!.validate(usernameTextInputEdit.text.toString()))
                }
    }

    companion object {
        private const val USERNAME = "username"

        /**
         * A null username is stored as it is, and later shows in the subtitle and fills the field
         * as empty.
         */
        fun newInstance(username: String?) = ChangeNameDialogFragment().apply {
            arguments = Bundle().apply { putString(USERNAME, username) }
        }
    }

    /**
     * The subscriptions are cleared in onDestroy rather than when the view goes away, so they live
     * as long as the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    private fun setupViews() {

        val fixedGrey7B = ContextCompat.getColor(requireActivity(), R.color.fixed_color_grey_7B)

        val csl = ColorStateList.valueOf(fixedGrey7B)
        usernameTextInputEdit.backgroundTintList = csl

        updateCounter()
        viewModel.state.observe(this) { handleState(it) }
        // Messages from the username subject are shown on the main thread as a dialog, using the
        // pair's first value as the title and the second as the body.
        disposables.add(viewModel.usernameSubject.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
                .subscribe { showMessageDialog(it) })
    }

    private fun bindUsernameInput() {
        // The name is HTML-escaped before it goes into the HTML subtitle, so any markup in it
        // shows as plain text.
        subtitle.text = HtmlCompat.fromHtml(
                getString(R.string.dialog_change_username_subtitle, currentUsername?.let { TextUtils.htmlEncode(it) }),
                HtmlCompat.FROM_HTML_MODE_COMPACT
        )
        // The length limit of 26 passed here must stay equal to the threshold in updateCounter.
        usernameValidator =
                UsernameValidator(
                        currentUsername,
                    26,
                        viewModel.validationListener
                )
        dialogView?.findViewById<DRelativeLayout>(ViewIds.dialogUpdateButton)
                ?.setOnClickListener { onUpdateClicked(it) }
        dialogCancelButton.setOnClickListener { dismiss() }
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateCounter()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                setUpdateEnabled(usernameValidator!!.validate(usernameTextInputEdit.text?.toString()))
            }
        }

        // The watcher is attached before setText, so the prefilled name is validated and counted
        // at once. The cursor is then placed at its end.
        usernameTextInputEdit.apply {
            addTextChangedListener(textWatcher)
            setText(currentUsername)
            setSelection(currentUsername?.length ?: 0)
        }

    }

    private fun updateCounter() {
        val length = usernameTextInputEdit.text?.length ?: 0


        counterTextView.text = getString(R.string.change_name_limit, length)

        // The counter turns red only when the length goes over 26. Exactly 26 stays grey.
        val colorRes = if (length > 26) R.color.fixed_color_red_disciple else R.color.fixed_color_grey_99

        val fixedRed = ContextCompat.getColor(requireActivity(), colorRes)

        counterTextView.setTextColor(fixedRed)
    }


    private fun handleState(state: UsernameState) {
        return when (state) {
            is UsernameState.Dialog -> {
                dialogUpdateButton.isEnabled = state.visible
                // A title is shown as an error and takes priority over a subtitle, which is shown
                // as helper text. When neither is set, the helper text is hidden.
                state.title?.let {
                    usernameLayout.isHelperTextEnabled = false
                    usernameLayout.isErrorEnabled = true
                    usernameLayout.error = it
                } ?: state.subtitle?.let {
                    usernameLayout.isErrorEnabled = false
                    usernameLayout.isHelperTextEnabled = true
                    usernameLayout.helperText = it
                } ?: kotlin.run {
                    usernameLayout.isHelperTextEnabled = false
                }
            }
            is UsernameState.Editing -> Unit
            is UsernameState.Error -> {

                Toast.makeText(context, state.message, Toast.LENGTH_LONG).show()
                // The button is enabled again after a failure so the user can retry.
                dialogUpdateButton.isEnabled = true
            }
            is UsernameState.Saved -> {
                notifyCallback(state.name)
                dismiss()
            }
        }
    }

    private fun onUpdateClicked(v: View) {
        val username = usernameTextInputEdit.text?.toString()
        // The input is validated again on click, because the button's enabled state may be out of
        // date.
        if (usernameValidator!!.validate(username)) {
            viewModel.updateUsername(username)
        } else {
            LogHub.instance.logWarning("ChangeNameDialogFragment", "Username is not valid")
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_change_name

    private fun showMessageDialog(messages: Pair<String, String>) =
            DialogUtils.showDialog(requireActivity(), messages.first, messages.second)

    private fun setUpdateEnabled(enabled: Boolean) {
        dialogUpdateButton.isEnabled = enabled
    }
}
