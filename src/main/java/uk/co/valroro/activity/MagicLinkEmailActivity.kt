/*
 * Collects an email address, asks the account repository to send a magic link to it, and on
 * success opens the code-entry screen through the router. A text watcher keeps the submit button
 * enabled only while the text passes EmailValidator, and it shows the invalid-email error once
 * rather than on every edit. Submitting checks the field again, swaps the button for a progress
 * bar and runs requestMagicLink on the io scheduler. The result is handled on the main thread, and
 * the subscription is held in disposables.
 */
package uk.co.valroro.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.badge.MagicLinkEmailActivityBase
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import core.either.Either
import app.media.BitmapHelper
import app.media.NavigationHandler
import app.player.SnackbarHelper
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.odins.R
import validation.EmailValidator
import uk.co.valroro.odins.R.id as ViewIds

class MagicLinkEmailActivity : MagicLinkEmailActivityBase() {

    override fun showLiveStreamBanner(isVisible: Boolean, streamId: String, title: String?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_magic_link_email)

        findViewById<TextView>(ViewIds.submit_button).setOnClickListener(this::onSendClick)
        findViewById<TextInputEditText>(ViewIds.email_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs after every edit, and isErrorEnabled serves as the record of whether the error
            // is showing. For example, typing 'a' enables the error and sets the message, further
            // invalid edits leave it alone, and the first valid address turns it off.
            override fun afterTextChanged(s: Editable?) {
                val isEmailValid = EmailValidator.isValidEmail(s.toString())

                val shouldShowInitialError = findViewById<TextInputLayout>(ViewIds.email_input_layout).isErrorEnabled
                // Set on every edit, so a click is possible only while the current text is valid.
                findViewById<TextView>(ViewIds.submit_button).isEnabled = isEmailValid
                // error message
                if (!isEmailValid && !shouldShowInitialError) {
                    findViewById<TextInputLayout>(ViewIds.email_input_layout).isErrorEnabled = true
                    findViewById<TextInputLayout>(ViewIds.email_input_layout).error = getString(R.string.email_address_invalid)
                } else if (isEmailValid && shouldShowInitialError) {
                    findViewById<TextInputLayout>(ViewIds.email_input_layout).isErrorEnabled = false
                }
            }
        })

        BitmapHelper.setBackgroundImages(
            this,
            R.drawable.ref_welcome_signin_background,
            R.color.ref_welcome_signin_overlay_color,
            R.integer.ref_welcome_signin_overlay_color_opacity_percent,
            findViewById(ViewIds.image_background),
            findViewById(ViewIds.image_background_overlay)
        )
    }

    private fun submitEmail() {
        // A second check at submit time; when the validator rejects the field, the method returns
        // before any request is made or the loading state changes.
        if (!EmailValidator.isEmailInputValid(findViewById(ViewIds.email_input))) {
            return
        }

        val email = findViewById<TextInputEditText>(ViewIds.email_input).text.toString()

        // Swapping the button for the progress bar keeps a second request from starting while this
        // one is pending.
        showLoading(true)

        disposables.add(
            accountRepository
                .requestMagicLink(email)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::handleSendResult)
        )
    }

    private fun showLoading(isLoading: Boolean) {
        if (isLoading) {
            findViewById<TextView>(ViewIds.submit_button).visibility = View.GONE
            findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.VISIBLE
        } else {
            findViewById<ProgressBar>(ViewIds.progress_bar).visibility = View.GONE
            findViewById<TextView>(ViewIds.submit_button).visibility = View.VISIBLE
        }
    }

    // region UI Actions

    private fun handleSendResult(r: Either<BasicError, String>) {
        // Both outcomes hide the progress bar first. On success, the string returned by the
        // request is passed to openMagicLinkCode; on failure, the magic-link error is shown and
        // the restored button allows another attempt.
        r.fold(
            {
                showLoading(false)
                SnackbarHelper(this).showRedMessage(getString(R.string.magic_link_email_error))
            },
            {
                showLoading(false)
                NavigationHandler.AppRouterProvider.from(this).openMagicLinkCode(it)
            }
        )
    }

    private fun onSendClick(v: View) {
        submitEmail()
    }

    // endregion
}
