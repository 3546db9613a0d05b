/*
 * Lets the user request a password-reset email. The typed address is checked against
 * Patterns.EMAIL_ADDRESS, sent through accountRepository on the IO scheduler, and the result is
 * handled back on the main thread. The ViewSwitcher holds the entry form and a confirmation view,
 * and a successful request flips to the second, whose continue button closes the activity. An
 * address passed in through bundleFor prefills the field and switches the button and success text
 * to their change-password variants.
 */
package uk.co.valroro.activity

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewSwitcher

import com.google.android.material.textfield.TextInputLayout

import app.badge.PasswordResetActivityBase

import app.media.BitmapHelper

import core.either.Either

import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.odins.R

class PasswordresetActivity : PasswordResetActivityBase() {
    private lateinit var btn: Button
    private lateinit var btnContinue: Button
    private lateinit var loader: ProgressBar
    private lateinit var message: TextView
    private lateinit var switcher: ViewSwitcher
    private lateinit var emailContainer: View
    private lateinit var emailLayout: TextInputLayout
    private lateinit var emailTextView: EditText

    private lateinit var resetPasswordBackgroundView: ImageView
    private lateinit var resetPasswordBackgroundOverlayView: View

    private  var isSwitched = false
    private var preloadedEmail: String? = null

    companion object {
        /**
         * Stores the address under the same "preloadedEmail" key that onCreate reads; a null email
         * still stores the key, which onCreate then reads back as null and ignores.
         */
        fun bundleFor(email: String?): Bundle {
            val bundle = Bundle()
            bundle.putString("preloadedEmail", email)
            return bundle
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)

        val extras = intent.extras
        if(extras != null && extras.containsKey("preloadedEmail")) {
            preloadedEmail =  extras.getString("preloadedEmail")
        }

        emailTextView = findViewById(R.id.email)
        emailLayout = findViewById(R.id.email_layout)
        emailContainer = findViewById(R.id.reg_email_container)
        btn = findViewById(R.id.btn_reset_password)
        btnContinue = findViewById(R.id.btn_continue)
        loader = findViewById(R.id.loader)
        message = findViewById(R.id.message)
        switcher = findViewById(R.id.viewswitcher)

        resetPasswordBackgroundView = findViewById(R.id.reset_password_image)
        resetPasswordBackgroundOverlayView = findViewById(R.id.reset_password_image_overlay)

        emailContainer.setOnClickListener { this.showEmailKeyboard(it) }
        emailTextView.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // no-op
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Any edit clears the validation error set by submitEmail, so the message stays
                // only until the next keystroke.
                emailLayout.error = null
            }

            override fun afterTextChanged(s: Editable) { /* no-op */ }
        })
        emailTextView.setOnEditorActionListener { v, actionId, event ->
            this.onEmailEditorAction(
                v,
                actionId,
                event
            )
        }
        btn.setOnClickListener { this.onResetClicked(it) }
        btnContinue.setOnClickListener{ this.onContinueClicked(it)}

        if (isSwitched) {
            switcher.showNext()
        }

        val rightColor = BitmapHelper.colorWithAlpha(this, R.color.ref_password_reset_background_overlay_color, R.integer.ref_password_reset_background_overlay_opacity_percent)

        val backGroundDrawable = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ref_password_reset_background)
        // Only a BitmapDrawable is blurred and covered by the translucent overlay; any other
        // drawable type is shown as is, with the overlay set INVISIBLE so it still keeps its place
        // in the layout.
        if(backGroundDrawable is BitmapDrawable){
            BitmapHelper.blurBackground(resetPasswordBackgroundView, R.drawable.ref_password_reset_background, this)
            resetPasswordBackgroundOverlayView.setBackgroundColor(rightColor)
            resetPasswordBackgroundOverlayView.visibility = View.VISIBLE
        } else {
            resetPasswordBackgroundView.setImageDrawable(backGroundDrawable)
            resetPasswordBackgroundOverlayView.visibility = View.INVISIBLE
        }

        // A non-empty preloaded address fills the field and relabels the button for changing the
        // password; an empty string is treated like no address.
        if(preloadedEmail!=null && preloadedEmail!!.isNotEmpty() ) {
            emailTextView.setText(preloadedEmail)
            btn.setText(R.string.change_password)
        }
    }

    private fun requestPasswordReset(email: String) {
        // Runs the request on the IO scheduler and delivers the Either on the main thread, so
        // onResetResult can touch views directly; the subscription is kept in the base class's
        // disposables.
        disposables.add(accountRepository.requestPasswordReset(email).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe { result: Either<BasicError, String> ->
            onResetResult(
                result
            )
        })

    }

    fun submitEmail() {
        val imm =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(emailTextView.windowToken, 0)

        val email = emailTextView.editableText.toString()
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailLayout.error = resources.getString(R.string.error_message_validate_email)
        } else {
            loader.visibility = View.VISIBLE
            requestPasswordReset(email)
        }
    }

    private fun showEmailKeyboard(view: View) {
        // Tapping anywhere in the container focuses the email field and opens the keyboard for it.
        emailTextView.requestFocus()
        val imm =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(emailTextView, InputMethodManager.SHOW_FORCED)
    }

    private fun onEmailEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only the GO action submits and is consumed; returning false for other actions leaves
        // them to the default handling.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            submitEmail()
            return true
        }
        return false
    }

    private fun onResetClicked(view: View) {
       submitEmail()
    }

    private fun onContinueClicked(view: View) {
        finish()
    }

    //region UI thread
    fun onResetResult(result: Either<BasicError, String>) {
        // On failure only the loader is hidden; the switcher stays on the form so the address can
        // be edited and resubmitted.
        result.fold({ e: BasicError ->
            loader.visibility = View.GONE
            loader
        }, { token: String ->
            loader.visibility = View.GONE
            // Moves to the confirmation view; the returned token itself is not used.
            switcher.showNext()
            isSwitched = true

            // Uses the same null-or-empty test as onCreate, so the confirmation text matches the
            // button label the user saw.
            if(preloadedEmail == null || preloadedEmail!!.isEmpty() ) {
                message.setText(R.string.reset_successful)
            } else {
                message.setText(R.string.reset_successful_change)
            }
        })
    }

    override fun showLiveStreamBanner(visible: Boolean, streamId: String, illusionLiveImageUrl: String?) {
        // no-op
    }
    // endregion
}
