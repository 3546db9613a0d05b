/*
 * Tests the forced legal re-accept. With the seeded session logged in, the configuration's terms
 * and privacy policy versions are raised to 2 before the app starts, so the start leads through
 * the main entry point to TermsPolicyActivity. One test accepts and checks that both new versions
 * were recorded. The other backs out and checks that the app went to the home screen without
 * recording anything.
 */
package uk.co.valroro.domain.welcome

import android.content.Intent
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uk.co.valroro.activity.MainActivity
import uk.co.valroro.activity.SignInTestBase
import uk.co.valroro.odins.R

/**
 * The terms job's forced re-accept: an account that agreed to older versions of the terms and the
 * privacy policy than the configuration's is sent to agree to the new ones.
 */
@RunWith(RobolectricTestRunner::class)
class TermsPolicyActivityTest : SignInTestBase() {

    /** Logs in with the seeded account and starts the app after new versions were published. */
    private fun startWithNewVersions(): TermsPolicyActivity {
        AppHost.logIn(app, backend.store().seedSession())
        // Set after logIn and before the launch, so the start already sees the newer versions.
        backend.store().config.legal.termsConditions.version = 2
        backend.store().config.legal.privacyPolicy.version = 2
        launch(launcherIntent())
        launch(next(MainActivity.EntryPoint::class.java))
        return goOn(TermsPolicyActivity::class.java) as TermsPolicyActivity
    }

    @Test
    fun `agreeing records the new versions and returns to the app`() {
        val terms = startWithNewVersions()

        tap(terms, R.id.getstarted)
        // Agreeing finishes the activity, and the checks run once it has.
        waitUntil { terms.isFinishing }

        val agreed = backend.store().seedUser().agreedLegal
        assertEquals(2, agreed.termsConditionsVersion)
        assertEquals(2, agreed.privacyPolicyVersion)
    }

    @Test
    fun `declining leaves the app without agreeing`() {
        val terms = startWithNewVersions()

        terms.onBackPressed()

        val home = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
        // The agreed terms version stays at 1, so declining recorded nothing.
        assertEquals(1, backend.store().seedUser().agreedLegal.termsConditionsVersion)
    }
}
