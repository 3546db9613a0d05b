package uk.co.valroro.feature.paywall.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import backend.BackendServer
import host.AndroidKeyStoreStandIn
import host.AppHost
import host.PlayStoreBillingStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import uk.co.valroro.activity.MainActivity
import uk.co.valroro.odins.R

/**
 * The paywall a premium app's start opens, its plans priced by the billing client, and a
 * purchase: cancelled by the store, or paid (only by this test's call) and verified by the backend.
 */
@RunWith(RobolectricTestRunner::class)
class PaywallPurchaseTest {

    private lateinit var backend: BackendServer
    /**
     * Set by startToPaywall, or directly by the no-connection test. receiveResult needs the exact
     * intent the paywall was launched with.
     */
    private lateinit var paywallIntent: Intent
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
        // With premium required, a user without a plan is sent from the start to the paywall.
        backend.store().setPremiumRequired(true)
        AppHost.logIn(app, backend.store().seedSession())
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Returns the first non-null value found within millis, idling the main looper between tries.
     * After the deadline it returns one last try, which may be null, so the callers' !! fail on a
     * timeout.
     */
    private fun <T> await(millis: Long = 20_000, value: () -> T?): T? {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(50)
        }
        return value()
    }

    /** The start, then the paywall it opens, once the plan's buy button shows. */
    private fun startToPaywall(): Pair<Activity, Activity> {
        val startup = AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        paywallIntent = AppHost.awaitNextActivity(app, 20_000)!!
        val paywall = AppHost.launch(paywallIntent)
        assertTrue(paywall is PaywallActivity)
        val buy = await { paywall.findViewById<TextView>(R.id.buySingleTier).takeIf { it.isShown } }!!
        assertEquals("Join", buy.text.toString())
        assertTrue(textShown(paywall, "$1.00"))  // the price the billing client gives
        return startup to paywall
    }

    private fun textShown(activity: Activity, text: String): Boolean {
        // Only shown views count, and a TextView matches when its text contains the string, not
        // only when it equals it.
        fun find(view: View): Boolean = view.isShown && (view is TextView && view.text.contains(text)
                || view is android.view.ViewGroup && (0 until view.childCount).any { find(view.getChildAt(it)) })
        return find(activity.window.decorView)
    }

    private fun snackbarText(activity: Activity): String? =
        activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    @Test
    fun `a paid purchase is verified by the backend and the start goes on to the main screen`() {
        val (startup, paywall) = startToPaywall()
        PlayStoreBillingStandIn.payNextPurchase(app)
        paywall.findViewById<View>(R.id.buySingleTier).performClick()

        val storeScreen = AppHost.awaitNextActivity(app, 20_000)!!
        val proxy = AppHost.launch(storeScreen)
        PlayStoreBillingStandIn.answerPurchaseScreen(proxy)

        // Verified and acknowledged: the app's dialog hands the purchase back to the start.
        val dialog = await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.actionButton) != null } }!!
        assertEquals("active", backend.store().seedUser().subscriptionStatus)
        dialog.findViewById<View>(R.id.actionButton).performClick()
        assertTrue(paywall.isFinishing)
        val result = shadowOf(paywall)
        // The start receives the paywall's result, as the system hands it back.
        shadowOf(startup).receiveResult(paywallIntent, result.resultCode, result.resultIntent)
        // Given the paywall's result, the start goes on to the main screen.
        assertEquals(MainActivity.EntryPoint::class.java.name, AppHost.awaitNextActivity(app, 20_000)?.component?.className)
    }

    @Test
    fun `a cancelled purchase keeps the user on the paywall without a message`() {
        val (_, paywall) = startToPaywall()
        paywall.findViewById<View>(R.id.buySingleTier).performClick()
        // Without payNextPurchase, no store screen starts within 3 s: the purchase is cancelled.
        assertNull(AppHost.awaitNextActivity(app, 3_000))
        assertFalse(paywall.isFinishing)
        assertNull(snackbarText(paywall))
        assertEquals("none", backend.store().seedUser().subscriptionStatus)
    }

    @Test
    fun `a purchase the backend refuses keeps the user on the paywall with the app's message`() {
        val (_, paywall) = startToPaywall()
        // The backend no longer sells the plan's subscription, so it refuses the purchase.
        backend.store().paywall.plans[0].androidSubscriptions.clear()
        PlayStoreBillingStandIn.payNextPurchase(app)
        paywall.findViewById<View>(R.id.buySingleTier).performClick()
        PlayStoreBillingStandIn.answerPurchaseScreen(AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!))

        // Unlike the cancelled case, a snackbar with text appears.
        assertTrue(await { snackbarText(paywall) }!!.isNotEmpty())
        assertFalse(paywall.isFinishing)
        assertEquals("none", backend.store().seedUser().subscriptionStatus)
    }

    @Test
    fun `a screen resuming in a premium app prompts a user without a plan with the paywall`() {
        startToPaywall()
        // Launching the main screen directly still sends a user without a plan to the paywall.
        AppHost.launch(Intent(app, MainActivity.EntryPoint::class.java))
        assertEquals(PaywallActivity.EntryPoint::class.java.name, AppHost.awaitNextActivity(app, 20_000)?.component?.className)
    }

    @Test
    fun `the paywall shows no connection when the connectivity check's host does not answer`() {
        // Port 9 on the loopback address, where nothing answers the connectivity check.
        config.ServerConfig.PING_HOST_OVERRIDE = "http://127.0.0.1:9/generate_204"
        try {
            val startup = AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            paywallIntent = AppHost.awaitNextActivity(app, 20_000)!!
        val paywall = AppHost.launch(paywallIntent)
            assertTrue(await { snackbarText(paywall) }!!.isNotEmpty())
            assertFalse(paywall.findViewById<View>(R.id.buySingleTier).isShown)
        } finally {
            // Restored to the backend's own endpoint, not to the value that was set before the
            // test.
            config.ServerConfig.PING_HOST_OVERRIDE = backend.url() + "generate_204"
        }
    }
}
