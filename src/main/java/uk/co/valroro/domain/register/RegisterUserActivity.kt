/*
 * Runs a combined sign-up and log-in screen with email/password and optional Google sign-in,
 * handing network work to a RegisterViewModel and reacting to its LiveData streams. onCreate binds
 * the views, attaches validation watchers, builds a GoogleApiClient only when Google sign-in is
 * configured, picks sign-up or login mode from the registration feature flag, and then subscribes
 * to the view model. When registration succeeds, the code logs in at once with the same field
 * values. When an email registration fails with an email error, it falls back to a login attempt,
 * and emailErrorPending carries that context into the login error handler. Each user account
 * update first subscribes to push messaging and then navigates, with authType choosing the value
 * passed on.
 */
package uk.co.valroro.domain.register

import app.analytics.EventLogger
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import app.ui.attrs.getCustomThemeFromActivity
import app.ui.attrs.replaceAlpha
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.Scopes
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Scope
import com.google.android.material.textfield.TextInputLayout
import app.media.NavigationHandler
import app.media.ToastMaker
import io.AccountProvider
import io.RegisterViewModel
import java.net.HttpURLConnection
import javax.inject.Provider
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import gcm.GcmManager
import app.picker.PickRequestCode
import app.ui.share.ScreenConfig
import app.ui.LambdaViewModelFactory
import app.ui.setStatusBarColor
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.account.model.value.RegisterError
import uk.co.valroro.odins.R
import validation.EmailValidator
import app.views.applyEnabledColor
import clicks.bind as onClick

/**
 * Both mode methods swap the labels and rebind signInButton, so the same views serve both screens;
 * isSignUpMode only tracks which one is showing.
 */
abstract class RegisterUserActivity : BaseActionBarActivity() {
    private lateinit var loginRegisterTitle: TextView
    private lateinit var googleRegisterButtonText: TextView
    private lateinit var emailEditText: EditText
    private lateinit var passwordEditText: EditText
    private lateinit var passwordSubText: TextView
    private lateinit var signInButton: TextView
    private lateinit var logInButton: TextView
    private lateinit var progressBarContainer: RelativeLayout
    private lateinit var passwordTextInput: TextInputLayout

    lateinit var mToastHelper: ToastMaker
    lateinit var facebookLogger: EventLogger

    lateinit var viewModelProvider: Provider<RegisterViewModel>
    /**
     * Created on first access, which in onCreate is the first observe call, so viewModelProvider
     * must already be set by then.
     */
    private val viewModel: RegisterViewModel by lazy {
        ViewModelProvider(
            this,
            LambdaViewModelFactory(viewModelProvider::get)
        ).get(RegisterViewModel::class.java)
    }
    /**
     * Set only when an email registration error triggers a retry through submitLogin; onLoginError
     * reads it and clears it so the next login failure shows the register-specific message.
     */
    private var emailErrorPending = false

    /**
     * Shared by both text fields: gaining focus asks the input method to show the keyboard for
     * that view, and losing focus hides it for the view's window.
     */
    private val focusChangeListener = View.OnFocusChangeListener { v, isFocused ->
        if (!isFocused) {
            val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        } else {
            val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(v, 0)
        }
    }

    private fun hideProgress() {
        progressBarContainer.visibility = View.GONE
    }

    /**
     * Read only by onBackPressed, to decide between returning to sign-up mode and closing.
     */
    private var isSignUpMode = false

    /**
     * Login only requires a non-empty password, unlike sign-up. If either check fails, nothing is
     * sent and progress stays hidden. The email is trimmed but the password is sent exactly as
     * typed.
     */
    private fun submitLogin() {
        authType = AccountProvider.email
        val isEmailValid = EmailValidator.isEmailValid(emailEditText)
        val isPasswordValid = EmailValidator.isPasswordNotEmpty(passwordEditText)

        if (isEmailValid && isPasswordValid) {
            val email = emailEditText.text.toString().trim()
            val password = passwordEditText.text.toString()
            viewModel.login(email, password)
            showProgress()
        }
    }

    /**
     * Same flow as submitLogin, but the password must pass isPasswordLongEnough, and the fields go
     * to viewModel.register instead.
     */
    private fun submitSignUp() {
        authType = AccountProvider.email
        val isEmailValid = EmailValidator.isEmailValid(emailEditText)
        val isPasswordValid = EmailValidator.isPasswordLongEnough(passwordEditText)

        if (isEmailValid && isPasswordValid) {
            val email = emailEditText.text.toString().trim()
            val password = passwordEditText.text.toString()
            viewModel.register(email, password)
            showProgress()
        }
    }

    /**
     * Stays null unless Google sign-in was available in onCreate; the Google button handler checks
     * availability before using the non-null assertion.
     */
    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Written by the submit methods and the Google button, and read later by onRegisterError and
     * proceedWithAccount to choose how results are handled.
     */
    private var authType = AccountProvider.email

    /**
     * Loaded from app features in onCreate; it picks the starting mode and whether back returns to
     * sign-up.
     */
    var registrationEnabled = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_user)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        setStatusBarColor(this, getCustomThemeFromActivity(this).getColor("wall_background"))

        registrationEnabled = appRepository.appFeatures().registrationEnabled()
        // The starting mode follows the feature flag: sign-up when registration is enabled,
        // otherwise login.
        isSignUpMode = registrationEnabled

        loginRegisterTitle = findViewById(R.id.login_register_title)
        googleRegisterButtonText = findViewById(R.id.google_register_text)
        emailEditText = findViewById(R.id.reg_email)
        passwordEditText = findViewById(R.id.reg_password)
        passwordSubText = findViewById(R.id.password_sub_text)
        signInButton = findViewById(R.id.sign_up_p_sign_up_button)
        logInButton = findViewById(R.id.sign_up_p_log_in_button)
        progressBarContainer = findViewById(R.id.progress_bar_container)
        passwordTextInput = findViewById(R.id.password_text_input)
        val editText = passwordTextInput.editText
        if (editText != null) {
            // onCreateActionMode returning false cancels the text-selection menu, so the
            // copy/paste bar appears only while the password is masked by
            // PasswordTransformationMethod and is refused while it is shown in plain text.
            editText.customSelectionActionModeCallback = object : ActionMode.Callback {
                override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                    return passwordTextInput.editText?.transformationMethod is PasswordTransformationMethod
                }

                override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                    return false
                }

                override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
                    return false
                }

                override fun onDestroyActionMode(mode: ActionMode?) {}
            }
        }
        passwordTextInput.setEndIconTintList(
            ColorStateList.valueOf(getCustomThemeFromActivity(this).getColor("wall_text"))
        )

        //set hint colour to be faded version of wall text colour
        val hintColour = getCustomThemeFromActivity(this).getColor("wall_text").replaceAlpha(0.5f)
        emailEditText.setHintTextColor(hintColour)
        passwordEditText.setHintTextColor(hintColour)

        passwordEditText.onFocusChangeListener = focusChangeListener
        emailEditText.onFocusChangeListener = focusChangeListener

        // Sets the initial colour from both fields; the watchers below re-run it after each edit
        // to either field.
        updateSignInButtonState()
        passwordEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (s != null) updateSignInButtonState()
            }
        })
        val validEmail = EmailValidator.isValidEmail(emailEditText.text.toString().trim())
        // This overrides the previous call with email validity alone, and that colour lasts until
        // the first edit makes a watcher call updateSignInButtonState again.
        signInButton.applyEnabledColor(validEmail)
        emailEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (s != null) updateSignInButtonState()
            }
        })

        // authType is set to gmail before the availability check. The sign-in result comes back
        // through onActivityResult, using GOOGLE_SIGN_IN's ordinal as the request code, and the
        // view model handles it.
        googleRegisterButtonText.onClick {
            authType = AccountProvider.gmail

            if (!isGoogleSignInAvailable()) {
                return@onClick
            }
            showProgress()
            val signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient!!)
            startActivityForResult(
                signInIntent,
                PickRequestCode.GOOGLE_SIGN_IN.ordinal
            )
        }

        logInButton.onClick {
            showLoginMode()
        }

        // The button is hidden rather than disabled when Google sign-in is not configured.
        googleRegisterButtonText.visibility = if (isGoogleSignInAvailable()) View.VISIBLE else View.GONE

        if (isGoogleSignInAvailable()) {
            // Configure sign-in to request the user's ID, email address, and basic profile. ID and
            // basic profile are included in DEFAULT_SIGN_IN.
            val googleSignInResId =
                resources.getIdentifier("default_web_client_id", "string", packageName)
            // getString is safe to call here because isGoogleSignInAvailable has just confirmed
            // that the identifier is non-zero.
            val gso: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(Scope(Scopes.PROFILE), Scope(Scopes.EMAIL))
                .requestIdToken(getString(googleSignInResId))
                .build()

            // Build a GoogleApiClient with access to the Google Sign-In API and the options specified by gso.
            mGoogleApiClient = GoogleApiClient.Builder(this)
                .enableAutoManage(this) { connectionResult ->
                    Log.e(
                        "RegisterUserActivity",
                        "mGoogleApiClient::onConnectionFailed: ${connectionResult?.errorMessage}"
                    )
                }
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build()
        }

        if (registrationEnabled) {
            showSignUpMode()
        } else {
            showLoginMode()
        }

        // Each stream is sent to its own handler; these observers are the only route by which
        // results from login, register and Google sign-in reach the screen.
        viewModel.registeredAccount.observe(this) { account ->
            onAccountRegistered(account)
        }
        viewModel.registerError.observe(this) { error ->
            onRegisterError(error)
        }
        viewModel.loginError.observe(this) { error ->
            onLoginError(error)
        }
        viewModel.userAccount.observe(this) { account ->
            onAccountUpdated(account)
        }
        viewModel.userError.observe(this) { error ->
            onErrorMessage(error)
        }
        // A true value shows the progress overlay and false hides it, as onLoadingChanged does for
        // any boolean.
        viewModel.googleSignInFailed.observe(this) { isFailed ->
            onLoadingChanged(isFailed)
        }
        // The emitted value is a string resource id that is shown as an error toast.
        viewModel.legalVersion.observe(this) { toastRes ->
            onToastResource(toastRes)
        }
    }

    /**
     * Requires both the google_sign_in_enabled flag and a default_web_client_id string resource;
     * getIdentifier returns 0 when that resource is missing. The check is recomputed on every
     * call.
     */
    private fun isGoogleSignInAvailable(): Boolean {
        val googleSignInEnabled = resources.getBoolean(R.bool.google_sign_in_enabled)
        val webClientIdResId = resources.getIdentifier(
            "default_web_client_id",
            "string",
            packageName
        )
        return googleSignInEnabled && webClientIdResId != 0
    }

    override fun showLiveStreamBanner(show: Boolean, streamId: String, title: String?) {}

    /**
     * Clears both field errors, turns the password sub-text into a link to password reset, and
     * rebinds the main button to submitLogin. INVISIBLE keeps the log-in button's space in the
     * layout.
     */
    private fun showLoginMode() {
        isSignUpMode = false
        loginRegisterTitle.text = getString(R.string.sign_up_p_log_in)
        passwordSubText.text = getString(R.string.login_forgotten_password)
        emailEditText.error = null
        passwordEditText.error = null
        passwordSubText.onClick {
            NavigationHandler[this].openPasswordReset(null)
        }
        signInButton.text = getString(R.string.sign_up_p_log_in)
        googleRegisterButtonText.text = getString(R.string.log_in_with_google)
        logInButton.visibility = View.INVISIBLE
        signInButton.setOnClickListener {
            submitLogin()
        }
        playerController.applySettings(this, ScreenConfig.loginScreen)
    }

    private fun showSignUpMode() {
        isSignUpMode = true
        passwordSubText.text = getString(R.string.minimum_ten_characters)
        // Replaces the password-reset handler set in login mode with an empty one, so tapping the
        // hint does nothing in sign-up mode.
        passwordSubText.onClick { }
        loginRegisterTitle.text = getString(R.string.sign_up_label)
        emailEditText.hint = getString(R.string.sign_up_email_hint)
        passwordEditText.hint = getString(R.string.sign_up_password_hint)
        emailEditText.error = null
        passwordEditText.error = null
        googleRegisterButtonText.text = getString(R.string.sign_up_with_google)
        logInButton.visibility = View.VISIBLE
        signInButton.text = getString(R.string.register_signup)
        signInButton.setOnClickListener {
            submitSignUp()
        }
        playerController.applySettings(this, ScreenConfig.signUpScreen)
    }

    /**
     * Only the first matching branch runs. For example, an email registration with an email error
     * sets the flag and retries as a login with the same fields, and submitLogin shows progress
     * again if they are valid. Errors that match no branch just hide progress.
     */
    private fun onRegisterError(error: RegisterError) {
        hideProgress()
        when {
            authType == AccountProvider.email && error.isEmailError() -> {
                emailErrorPending = true
                submitLogin()
            }
            authType == AccountProvider.gmail && error.googleUserAlreadyTaken() -> showErrorToast(
                R.string.email_already_taken
            )
            error.emailAlreadyTaken() -> showErrorToast(R.string.email_already_taken)
        }
    }

    /**
     * The pending register fallback takes precedence over a 403 code; any other code leaves the
     * field without an error. The failure toast is shown in every case.
     */
    private fun onLoginError(error: BasicError) {
        if (emailErrorPending) {
            emailErrorPending = false
            emailEditText.error = emailEditText.resources.getString(R.string.error_message_login_from_register)
            emailEditText.requestFocus()
        } else if (error.errorCode == HttpURLConnection.HTTP_FORBIDDEN) {
            emailEditText.error = emailEditText.resources.getString(R.string.error_message_login)
            emailEditText.requestFocus()
        }
        hideProgress()
        Toast.makeText(this, getString(R.string.login_email_failed), Toast.LENGTH_LONG).show()
    }

    private fun showProgress() {
        progressBarContainer.visibility = View.VISIBLE
    }

    /**
     * Every result is forwarded without checking requestCode or resultCode; filtering is left to
     * the view model.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        viewModel.onActivityResult(requestCode, data)
    }

    /**
     * From login mode with registration enabled, back returns to sign-up; otherwise finishAffinity
     * closes this activity along with those below it that share its affinity.
     */
    override fun onBackPressed() {
        if (registrationEnabled && !isSignUpMode) {
            showSignUpMode()
        } else {
            finishAffinity()
        }
    }

    /**
     * Blank messages are ignored, and nothing is shown when snackbarHelper is null.
     */
    private fun onErrorMessage(error: BasicError) {
        val errorMessage = error.errorMessage
        if (!errorMessage.isBlank()) {
            snackbarHelper?.showRedMessage(errorMessage)
        }
    }

    private fun onLoadingChanged(isLoading: Boolean) {
        if (isLoading) {
            showProgress()
        } else {
            hideProgress()
        }
    }

    private fun onToastResource(@StringRes toastRes: Int) {
        showErrorToast(toastRes)
    }

    /**
     * Uses the same trimmed-email rule as submission but only a non-empty password; the sign-up
     * length rule is checked only in submitSignUp.
     */
    private fun updateSignInButtonState() {
        val username = emailEditText.text.toString().trim()
        val isEmailValid = EmailValidator.isValidEmail(username)

        val passwordLength = passwordEditText.text.toString().length
        val passwordNotEmpty = passwordLength > 0

        signInButton.applyEnabledColor(isEmailValid && passwordNotEmpty)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The auto-managed client is stopped and disconnected only if it was created and is still
        // connected.
        if (isGoogleSignInAvailable() && mGoogleApiClient != null && mGoogleApiClient!!.isConnected) {
            mGoogleApiClient!!.stopAutoManage(this)
            mGoogleApiClient!!.disconnect()
        }
    }

    /**
     * refreshSubscriptions runs on GlobalScope, so it is not tied to this activity, and navigation
     * does not wait for it to finish.
     */
    private fun continueToNextActivity(account: Account, values: String?) {
        GlobalScope.launch {
            billingRepository.refreshSubscriptions()
        }
        progressBarContainer.visibility = View.GONE
        NavigationHandler[this@RegisterUserActivity].handleAccountDeepLink(account, values)
    }

    /**
     * Google sign-in passes the view model's googleEmail and email sign-in passes the avatar URL;
     * any other authType does nothing, so no navigation happens.
     */
    private fun proceedWithAccount(account: Account) {
        when (authType) {
            AccountProvider.gmail -> {
                continueToNextActivity(account, viewModel.googleEmail)
            }

            AccountProvider.email -> {
                continueToNextActivity(account, account.getAvatarUrl())
            }

            else -> {}
        }
    }

    /**
     * Registration does not navigate by itself: it logs the completion event, then logs in with
     * the raw field text, which unlike submitLogin is not trimmed, so navigation follows from the
     * userAccount stream.
     */
    private fun onAccountRegistered(account: Account) {
        facebookLogger.logEvent("fb_mobile_complete_registration")
        val username = emailEditText.text.toString()
        val password = passwordEditText.text.toString()
        viewModel.login(username, password)
    }

    /**
     * Legal documents are sent first, then the code proceeds on both success and error of the push
     * subscription, so a messaging failure never blocks navigation.
     */
    private fun signInWithAccount(account: Account) {
        viewModel.sendLegalDocuments()
        gcmManager.subscribe(this, object : GcmManager.Callback {
            override fun onSuccess() {
                proceedWithAccount(account)
            }

            override fun onError() {
                proceedWithAccount(account)
            }
        })
    }

    /**
     * Called for each account emitted by userAccount, whether it came from email login or Google
     * sign-in.
     */
    private fun onAccountUpdated(account: Account) {
        signInWithAccount(account)
    }

    private fun showErrorToast(@StringRes messageId: Int) {
        mToastHelper.makeToast(this, getString(messageId), true, true).show()
    }

    class EntryPoint : RegisterUserBaseActivity()
}
