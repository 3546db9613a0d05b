/*
 * Takes the main screen to the messages tab for an account whose email is unconfirmed. It checks
 * that the confirmation fragment blocks the tab and that the fragment's resend link sends exactly
 * one mail. Each test points a fresh backend at a logged-out app, sets the confirmation flags on
 * the backend's records, logs in and launches from the launcher intent. awaitUntil advances the
 * main looper's clock by 50 ms each round, so delayed posts also run, and it fails with "timed
 * out" after 20 s.
 */
package app.emailconfirmation

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import host.AndroidKeyStoreStandIn
import host.AppHost
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uk.co.valroro.odins.R

/**
 * With confirmed emails required, an unconfirmed account meets the confirmation dialog on
 * the messages tab, and its resend link sends another confirmation mail.
 */
@RunWith(RobolectricTestRunner::class)
class EmailConfirmationGateTest {

    private lateinit var backend: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()

    companion object {
        @BeforeClass
        @JvmStatic
        fun pointTheAppAtTheBackend() = BackendServer.startForApp().stop()
    }

    @Before
    fun startBackend() {
        AndroidKeyStoreStandIn.install()
        AppHost.component(app).tokenStore().clear()
        backend = BackendServer.startForApp()
    }

    @After
    fun stopBackend() = backend.stop()

    private fun awaitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(50)
        }
        assertTrue("timed out", condition())
    }

    /**
     * Finds the fragment by its tag; returns null until the gate has been shown.
     */
    private fun FragmentActivity.gate() = supportFragmentManager.findFragmentByTag("EmailConfirmationFragment") as EmailConfirmationFragment?

    @Test
    fun `an unconfirmed email stops the messages tab, and resend mails the confirmation again`() {
        // The app-wide setting and the user's flags are both set before login and launch, before
        // the app makes any call.
        backend.store().config.emailConfirmationEnabled = true
        val user = backend.store().seedUser()
        user.emailConfirmationRequired = true
        user.emailConfirmed = false
        AppHost.logIn(app, backend.store().seedSession())
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val activity = AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!) as FragmentActivity
        val tabs = activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        awaitUntil { tabs.isShown }
        tabs.findViewById<View>(R.id.messages).performClick()
        awaitUntil { activity.gate()?.view != null }
        // The selected tab stays off messages while the gate is up.
        assertTrue(tabs.selectedItemId != R.id.messages)

        activity.gate()!!.requireView().findViewById<TextView>(R.id.email_resend_link).performClick()
        awaitUntil { backend.accountSettings.confirmationMails(user) == 1 }
        // Waiting for the link to show again gives any extra resend time to arrive before the
        // count is checked once more.
        awaitUntil { activity.gate()!!.requireView().findViewById<View>(R.id.email_resend_link).visibility == View.VISIBLE }
        assertEquals(1, backend.accountSettings.confirmationMails(user))
    }
}
