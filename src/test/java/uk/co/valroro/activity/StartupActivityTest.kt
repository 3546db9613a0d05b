/*
 * Starts the app from an intent, by default its launcher intent, against a backend started for
 * each test, and checks which activity the start activity opens next. Each test first shapes the
 * backend's store, for example an unfinished profile, a premium requirement or failing answers,
 * and may log in with the seeded session. start() then launches the intent and returns the next
 * started intent, or null if none came within 20 seconds.
 */
package uk.co.valroro.activity

import android.content.Intent
import android.view.View
import backend.BackendServer
import host.AndroidKeyStoreStandIn
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import uk.co.valroro.domain.account.UpdateAccountActivity
import uk.co.valroro.domain.welcome.WelcomeImageActivity
import uk.co.valroro.feature.paywall.ui.PaywallActivity
import uk.co.valroro.odins.R

/**
 * The start job: StartupActivity, as the launcher starts it, loads from the backend replacement
 * and routes to the screen its state calls for.
 */
@RunWith(RobolectricTestRunner::class)
class StartupActivityTest {

    private lateinit var backend: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        AndroidKeyStoreStandIn.install()
        // The encrypted preferences are cached for the process, so an earlier test's token would stay.
        AppHost.component(app).tokenStore().clear()
        backend = BackendServer.startForApp()
    }

    @After
    fun stopBackend() = backend.stop()

    companion object {
        /** The app reads the server's address as it is created, before @Before starts the backend. */
        @JvmStatic
        @BeforeClass
        fun pointAppAtBackend() = BackendServer.startForApp().stop()
    }

    /**
     * Defaults to the launcher intent; a test passes its own intent to add extras.
     */
    private fun start(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!): Intent? {
        AppHost.launch(intent)
        return AppHost.awaitNextActivity(app, 20_000)
    }

    private fun logIn() = AppHost.logIn(app, backend.store().seedSession())

    @Test
    fun `nobody logged in opens the welcome screen`() {
        assertEquals(WelcomeImageActivity::class.java.name, start()?.component?.className)
    }

    @Test
    fun `a logged-in user with an unfinished profile completes it first`() {
        // Changed on the same seeded user that the seeded session signs in.
        backend.store().seedUser().onboardingCompleted = false
        logIn()
        assertEquals(UpdateAccountActivity.EntryPoint::class.java.name, start()?.component?.className)
    }

    @Test
    fun `a logged-in user goes to the main screen with the push deep link`() {
        logIn()
        // The PN extra holds JSON whose dm field is itself a JSON string carrying the path, which
        // is why the inner quotes are escaped.
        val push = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            .putExtra("PN", """{"dm": "{\"path\": \"deeplink://events\"}"}""")

        val main = start(push)!!

        assertEquals(MainActivity.EntryPoint::class.java.name, main.component?.className)
        // The main activity's intent carries the PN extra on, with the path still inside it.
        assertTrue(main.getStringExtra("PN")!!.contains("deeplink://events"))
        assertTrue(AppHost.launch(main) is MainActivity)
    }

    @Test
    fun `a premium app without a purchase stays on the paywall`() {
        backend.store().setPremiumRequired(true)
        logIn()
        assertEquals(PaywallActivity.EntryPoint::class.java.name, start()?.component?.className)
    }

    @Test
    fun `a failed load offers a retry that loads again`() {
        logIn()
        backend.store().setFailing(true)

        // A failed load starts nothing, so the wait ends with null and the retry dialog is what
        // shows.
        assertNull(start())
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)

        // Answers are made to succeed before the retry, so the second load reaches the main
        // screen.
        backend.store().setFailing(false)
        dialog.findViewById<View>(R.id.actionButton).performClick()
        assertEquals(MainActivity.EntryPoint::class.java.name, AppHost.awaitNextActivity(app, 20_000)?.component?.className)
    }
}
