package uk.co.valroro.gcm

import android.app.Activity
import android.app.Notification
import android.os.Looper
import android.view.View
import android.widget.TextView
import backend.BackendServer
import com.google.firebase.messaging.FirebaseMessaging
import host.AndroidKeyStoreStandIn
import host.AppHost
import host.FirebaseDeliveryStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uk.co.valroro.activity.MainActivity
import uk.co.valroro.activity.StartupActivity
import uk.co.valroro.domain.notificationcentre.NotificationCentreTest.Companion.selectedTab
import uk.co.valroro.odins.R

/**
 * The device registers for pushes from the main screen; a push to the closed app shows a
 * notification, and opening it starts the app with the push's deep link; a push to the running app
 * shows a banner.
 */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {

    private lateinit var backend: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        AndroidKeyStoreStandIn.install()
        AppHost.component(app).tokenStore().clear()
        backend = BackendServer.startForApp()
        AppHost.logIn(app, backend.store().seedSession())
    }

    @After
    fun stopBackend() = backend.stop()

    companion object {
        /** The first test's app is made before @Before: the backend's port must already be set then. */
        @BeforeClass
        @JvmStatic
        fun pointTheAppAtTheBackend() = BackendServer.startForApp().stop()
    }

    /**
     * Unlike the other tests' helpers, this one waits at most 10 s and returns the result instead
     * of failing, so each caller makes its own assertion.
     */
    private fun awaitTrue(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        return condition()
    }

    /** The main screen as the app reaches it from its start. */
    private fun startApp(): Activity {
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        return AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!)
    }

    @Test
    fun `the main screen registers the device token and the notifications flag`() {
        startApp()
        val user = backend.store().seedUser()
        val token = FirebaseMessaging.getInstance().token.result
        // Set equality: exactly this one token is registered, with no other token.
        assertTrue(awaitTrue { backend.platform.deviceTokens(user) == setOf(token) })
        assertTrue(awaitTrue { backend.platform.notificationsEnabled(user) == true })
    }

    @Test
    fun `a push to the closed app shows a notification that opens its screen`() {
        FirebaseDeliveryStandIn.deliver(app, "deeplink://events", "A new event is on")

        // single() also asserts that exactly one notification was shown.
        val shown = FirebaseDeliveryStandIn.notifications(app).single()
        assertEquals("A new event is on", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The notification's content intent, which leads to the start screen rather than straight
        // to the main screen.
        val opened = FirebaseDeliveryStandIn.open(shown)
        assertEquals(StartupActivity.EntryPoint::class.java.name, opened.component?.className)
        AppHost.launch(opened)
        val main = AppHost.awaitNextActivity(app, 20_000)!!
        assertEquals(MainActivity.EntryPoint::class.java.name, main.component?.className)
        // The start passes the push on to the main screen in the "PN" extra, which holds the
        // push's deep link.
        assertTrue(main.getStringExtra("PN")!!.contains("deeplink://events"))
        // The main screen reports the opened push to the analytics URL.
        AppHost.launch(main)
        assertTrue(awaitTrue { backend.platform.trackedEvents().any { it.toString().contains("push_notification_id") } })
    }

    @Test
    fun `a push without text to the closed app shows nothing`() {
        // A data-only push: a "dm" payload with a path but no text.
        FirebaseDeliveryStandIn.deliver(app, mapOf("dm" to """{"path": "deeplink://events"}"""))
        assertTrue(FirebaseDeliveryStandIn.notifications(app).isEmpty())
    }

    /** The banner's close button hides it; a tap on its text opens the push's link. */
    @Test
    fun `a push while the main screen runs shows its banner, not a notification, and the banner opens its link`() {
        val main = startApp()
        val banner = main.findViewById<View>(R.id.notification_banner_chat)
        val text = main.findViewById<TextView>(R.id.notification_banner_chat_text)
        FirebaseDeliveryStandIn.deliver(app, "/events", "Hello")
        assertTrue(awaitTrue { banner.isShown && text.text.toString() == "Hello" })
        main.findViewById<View>(R.id.notification_banner_chat_close).performClick()
        // Checked without waiting: the close button hides the banner at once.
        assertFalse(banner.isShown)

        FirebaseDeliveryStandIn.deliver(app, "/events", "A new event is on")
        assertTrue(FirebaseDeliveryStandIn.notifications(app).isEmpty())
        assertTrue(awaitTrue { banner.isShown && text.text.toString() == "A new event is on" })
        // A tap on the text opens "/events", which lands on the event list in the selected tab.
        text.performClick()
        assertFalse(banner.isShown)
        assertTrue(awaitTrue { selectedTab(main).navController.currentDestination?.id == R.id.eventListFragment })
    }
}
