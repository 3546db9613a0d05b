/*
 * Drives the magic-link sign-in through its two screens against the backend the base class starts.
 * codeScreenFor types an address on the email screen, submits it, and then launches the screen the
 * app asks for next. Each test then reads the code the backend recorded for that address. The
 * @Before must run before any screen opens, because its flag reaches the app only through
 * loadConfiguration.
 */
package uk.co.valroro.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uk.co.valroro.domain.account.UpdateAccountActivity
import uk.co.valroro.odins.R

/**
 * The magic-link job: the email screen asks the backend to mail a code, the code screen signs in
 * with it as the user reads it from the mail.
 */
@RunWith(RobolectricTestRunner::class)
class MagicLinkLoginTest : SignInTestBase() {

    @Before
    fun logInWithMagicLinks() {
        // The flag is set on the backend's stored configuration and then loaded, so the app's
        // configuration already has it before the first launch.
        backend.store().config.loginUsingMagicLinks = true
        loadConfiguration()
    }

    /** The code screen, after asking for a code for this address. */
    private fun codeScreenFor(email: String): Activity {
        val emailScreen = launch(Intent(app, MagicLinkEmailActivity::class.java))
        type(emailScreen, R.id.email_input, email)
        tap(emailScreen, R.id.submit_button)
        // goOn fails unless the email screen starts the code screen next, so a refused address
        // stops the helper here rather than at a later assertion.
        return goOn(MagicLinkCodeActivity::class.java)
    }

    @Test
    fun `the mailed code signs a new address in with a new account whose profile is to complete`() {
        val email = "new.fan@example.com"
        val codeScreen = codeScreenFor(email)
        // The address the code went to appears somewhere among the code screen's visible texts.
        assertTrue(textsOf(codeScreen).any { it.contains(email) })

        type(codeScreen, R.id.code_input, backend.accounts().magicLinkCode(email))
        tap(codeScreen, R.id.submit_button)

        next(UpdateAccountActivity.EntryPoint::class.java)
        assertEquals(email, component.accountRepository().getCurrentAccount()?.email)
        // The backend drops a code once it is used, so looking it up after sign-in gives null.
        assertNull("a code signs in once", backend.accounts().magicLinkCode(email))
    }

    @Test
    fun `an empty email shows the field's message and sends nothing`() {
        val emailScreen = launch(Intent(app, MagicLinkEmailActivity::class.java))

        tap(emailScreen, R.id.submit_button)

        assertEquals(app.getString(R.string.error_message_validate_email), emailScreen.findViewById<TextView>(R.id.email_input).error)
        assertEquals(View.VISIBLE, emailScreen.findViewById<View>(R.id.submit_button).visibility)
        // No code was recorded for the text that was submitted, so no request reached the backend.
        assertNull(backend.accounts().magicLinkCode(""))
    }

    @Test
    fun `a wrong code shows the app's error and keeps the user on the code screen`() {
        val codeScreen = codeScreenFor("new.fan@example.com")
        val mailed = backend.accounts().magicLinkCode("new.fan@example.com")

        // Picks a code that always differs from the mailed one: a mailed 000000 gives 111111, and
        // any other mailed code gives 000000.
        type(codeScreen, R.id.code_input, if (mailed == "000000") "111111" else "000000")
        tap(codeScreen, R.id.submit_button)

        waitUntil { app.getString(R.string.error_generic) in textsOf(codeScreen) }
        assertFalse(codeScreen.isFinishing)
        // No token is stored, so the user is still signed out.
        assertNull(component.tokenStore().load())
    }
}
