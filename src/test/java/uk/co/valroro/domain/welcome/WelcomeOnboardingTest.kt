/*
 * Walks a new user from the welcome screen through onboarding, once with the bundled configuration
 * and once with a changed one. With the bundled configuration, get started leads to the terms page
 * loaded from the server, then two onboarding pages, then registration. With no onboarding terms
 * and magic-link log-in switched on, the terms page is skipped and the pages lead to the email
 * screen.
 */
package uk.co.valroro.domain.welcome

import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uk.co.valroro.activity.SignInTestBase
import uk.co.valroro.activity.MagicLinkEmailActivity
import uk.co.valroro.domain.register.RegisterUserActivity
import uk.co.valroro.odins.R

/**
 * The welcome job: after the splash, the welcome screen, the onboarding terms and the bundled
 * configuration's onboarding pages lead a new user on to log-in.
 */
@RunWith(RobolectricTestRunner::class)
class WelcomeOnboardingTest : SignInTestBase() {

    @Test
    fun `get started leads through the terms and each onboarding page to sign-up`() {
        launch(launcherIntent())
        tap(goOn(WelcomeImageActivity::class.java), R.id.getstarted)

        val terms = goOn(TermsPolicyActivity::class.java)
        // The terms page is loaded from the server's legal/onboarding address.
        assertEquals(backend.url() + "legal/onboarding", shadowOf(terms.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        tap(terms, R.id.getstarted)

        val first = goOn(OnboardingWebActvity::class.java)
        assertEquals("Welcome to the community", first.findViewById<TextView>(R.id.webviewtitle).text)
        // The first page's content comes from a bundled raw resource and is not fetched.
        assertEquals("file:///android_res/raw/onboarding_community.html", shadowOf(first.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        tap(first, R.id.getstarted)
        val second = goOn(OnboardingWebActvity::class.java)
        // The last page's button reads "Continue".
        assertEquals("Continue", second.findViewById<TextView>(R.id.getstarted).text)
        tap(second, R.id.getstarted)

        next(RegisterUserActivity.EntryPoint::class.java)
    }

    @Test
    fun `an app that logs in with magic links asks for the email after the pages`() {
        // Changed before launch, so the start reads a configuration with no onboarding terms and
        // with magic-link log-in on.
        backend.store().config.legal.onboarding = null
        backend.store().config.loginUsingMagicLinks = true
        launch(launcherIntent())
        tap(goOn(WelcomeImageActivity::class.java), R.id.getstarted)
        // The welcome screen leads straight to the two onboarding pages, with no terms screen
        // between.
        tap(goOn(OnboardingWebActvity::class.java), R.id.getstarted)
        tap(goOn(OnboardingWebActvity::class.java), R.id.getstarted)
        next(MagicLinkEmailActivity::class.java)
    }
}
