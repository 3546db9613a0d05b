/*
 * Opens the password reset screen directly from an intent carrying the extras from
 * PasswordresetActivity.bundleFor(null), after loading the configuration as the start would, then
 * types an address and taps reset. Tests then wait for the success text and count the reset mails
 * the backend recorded for that address.
 */
package uk.co.valroro.activity

import android.app.Activity
import android.content.Intent
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uk.co.valroro.odins.R

/**
 * The password reset job: the screen asks the backend to mail a reset link; known and unknown
 * addresses get the same answer, only a known one gets the mail.
 */
@RunWith(RobolectricTestRunner::class)
class PasswordresetActivityTest : SignInTestBase() {

    private fun requestReset(email: String): Activity {
        loadConfiguration()
        val screen = launch(Intent(app, PasswordresetActivity::class.java).putExtras(PasswordresetActivity.bundleFor(null)))
        type(screen, R.id.email, email)
        tap(screen, R.id.btn_reset_password)
        return screen
    }

    @Test
    fun `a known address gets the reset mail`() {
        val email = backend.store().seedUser().email
        val screen = requestReset(email)

        // The answer arrives asynchronously, so the test waits for the text before reading the
        // mail count.
        waitUntil { app.getString(R.string.reset_successful) in textsOf(screen) }
        assertEquals(1, backend.accounts().passwordResetMails(email))
    }

    @Test
    fun `an unknown address gets the same answer and no mail`() {
        val screen = requestReset("nobody@example.com")

        waitUntil { app.getString(R.string.reset_successful) in textsOf(screen) }
        assertEquals(0, backend.accounts().passwordResetMails("nobody@example.com"))
    }

    @Test
    fun `an invalid address is refused on the screen`() {
        val screen = requestReset("not-an-address")

        // The address is refused before any request, and the error is set on the layout around the
        // field rather than on the field itself.
        assertEquals(app.getString(R.string.error_message_validate_email), screen.findViewById<TextInputLayout>(R.id.email_layout).error)
    }
}
