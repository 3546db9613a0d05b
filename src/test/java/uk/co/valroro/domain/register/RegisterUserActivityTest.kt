/*
 * Drives the sign-up screen under Robolectric and checks each outcome in the backend, in the app's
 * component, in a toast or in a field's error. Every test starts from signUpScreen, which loads
 * the configuration and then launches the screen. Typing and tapping then go through the base
 * class's helpers. Log-in tests first tap the log-in button and then reuse submit, so log-in mode
 * shares the email field, the password field and the submit button id. The helpers launch, type,
 * tap, next and waitUntil, along with backend and component, come from SignInTestBase.
 */
package uk.co.valroro.domain.register

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignInApi
import host.GoogleAccountChooser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import uk.co.valroro.activity.MainActivity
import uk.co.valroro.activity.SignInTestBase
import uk.co.valroro.domain.account.UpdateAccountActivity
import uk.co.valroro.odins.R

/**
 * The register and log-in job: the sign-up screen registers by email and password or with a Google
 * account and signs in; its log-in mode logs an existing account in.
 */
@RunWith(RobolectricTestRunner::class)
class RegisterUserActivityTest : SignInTestBase() {

    private fun signUpScreen(): Activity {
        loadConfiguration()
        return launch(Intent(app, RegisterUserActivity.EntryPoint::class.java))
    }

    /**
     * Fills both fields and taps the sign-up button. After the log-in button has been tapped, the
     * same button id submits a log-in instead.
     */
    private fun submit(screen: Activity, email: String, password: String) {
        type(screen, R.id.reg_email, email)
        type(screen, R.id.reg_password, password)
        tap(screen, R.id.sign_up_p_sign_up_button)
    }

    @Test
    fun `signing up by email creates the account with the agreed versions and opens the profile to complete`() {
        submit(signUpScreen(), "new.fan@example.com", "longenough1")

        next(UpdateAccountActivity.EntryPoint::class.java)
        // The backend must hold exactly the typed password for this email, which shows the account
        // was created there and not only in the app.
        assertEquals("longenough1", backend.accounts().password("new.fan@example.com"))
        val account = component.accountRepository().getCurrentAccount()!!
        assertEquals("new.fan@example.com", account.email)
        // The new account records version 1 of the terms and conditions as agreed.
        assertEquals(1, account.agreedLegal?.termsConditionsVersion)
    }

    @Test
    fun `signing up with a Google account registers it under its name`() {
        val screen = signUpScreen()
        tap(screen, R.id.google_register_text)
        // Drains every activity started so far and passes if one of them carries Google's sign-in
        // action. The drained intents are gone from the queue afterwards.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.any { it.action == GoogleSignInApi.ACTION_SIGN_IN })

        // The display name given here is the one the stored account's displayName must equal
        // below.
        GoogleAccountChooser.choose(screen, backend, "pat@gmail.com", "Pat Doe")

        next(UpdateAccountActivity.EntryPoint::class.java)
        val account = component.accountRepository().getCurrentAccount()!!
        assertEquals("pat@gmail.com", account.email)
        assertEquals("Pat Doe", account.displayName)
    }

    @Test
    fun `a Google token that Google did not issue is refused`() {
        val screen = signUpScreen()
        tap(screen, R.id.google_register_text)

        // Hands the screen a successful sign-in result directly, carrying the given email and name
        // but a made-up ID token instead of one from GoogleAccountChooser.
        shadowOf(screen).receiveResult(Intent(GoogleSignInApi.ACTION_SIGN_IN), Activity.RESULT_OK, Intent()
            .putExtra(GoogleSignInApi.EXTRA_EMAIL, "pat@gmail.com")
            .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Pat Doe")
            .putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "forged"))

        // Waits for any toast to appear, then requires its text to be email_already_taken. An
        // empty token store shows that nobody was signed in.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.email_already_taken), ShadowToast.getTextOfLatestToast())
        assertNull(component.tokenStore().load())
    }

    @Test
    fun `logging in with an existing account opens the main screen`() {
        val screen = signUpScreen()
        tap(screen, R.id.sign_up_p_log_in_button)

        submit(screen, backend.store().seedUser().email, backend.accounts().password(backend.store().seedUser().email))

        next(MainActivity.EntryPoint::class.java)
    }

    @Test
    fun `a wrong password shows the log-in failure and signs nobody in`() {
        val screen = signUpScreen()
        tap(screen, R.id.sign_up_p_log_in_button)

        submit(screen, backend.store().seedUser().email, "not-the-password")

        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.login_email_failed), ShadowToast.getTextOfLatestToast())
        // An empty token store shows that the failed log-in left no session behind.
        assertNull(component.tokenStore().load())
    }

    @Test
    fun `signing up with a taken email asks to log in instead`() {
        val screen = signUpScreen()

        // This signs up rather than logs in, using the seeded user's email, so the email is
        // already taken.
        submit(screen, backend.store().seedUser().email, "another-password")

        val email = screen.findViewById<TextView>(R.id.reg_email)
        // The error is set only after the backend answers, so it is awaited rather than read at
        // once.
        waitUntil { email.error != null }
        assertEquals(app.getString(R.string.error_message_login_from_register), email.error)
    }

    @Test
    fun `an empty form shows the fields' messages and sends nothing`() {
        val screen = signUpScreen()

        // Both errors are read straight after the tap, with no waiting, so the validation runs on
        // the tap itself.
        tap(screen, R.id.sign_up_p_sign_up_button)

        assertEquals(app.getString(R.string.error_message_validate_email), screen.findViewById<TextView>(R.id.reg_email).error)
        assertEquals(app.getString(R.string.minimum_ten_characters), screen.findViewById<TextView>(R.id.reg_password).error)
        // With no password stored for an empty email, the blank form created no account.
        assertNull(backend.accounts().password(""))
    }
}
