/*
 * Follows the app from its launcher intent to the main screen and reads the bottom navigation's
 * badges, while the backend server supplies the counts and pushes on the user's updates channel.
 * Each test clears stored tokens, starts a fresh backend and logs in a seeded session. It then
 * polls with awaitValue, which idles the main looper between reads so that posted UI work runs.
 * The class-level start-and-stop runs first, so the app, which is built before the first @Before,
 * already points at the backend's port.
 */
package app.badge

import android.os.Looper
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import host.AndroidKeyStoreStandIn
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uk.co.valroro.odins.R

/**
 * The main screen's badges, from the count call at start and from the user's updates
 * channel on the PubNub network's replacement while the app runs.
 */
@RunWith(RobolectricTestRunner::class)
class BadgeUpdatesTest {

    private lateinit var backend: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        AndroidKeyStoreStandIn.install()
        // Clearing the token store keeps a session from an earlier test from carrying over; each
        // test logs in itself.
        AppHost.component(app).tokenStore().clear()
        backend = BackendServer.startForApp()
    }

    @After
    fun stopBackend() = backend.stop()

    companion object {
        /** The first test's app is made before @Before: the backend's port must already be set then. */
        @BeforeClass
        @JvmStatic
        fun pointTheAppAtTheBackend() = BackendServer.startForApp().stop()
    }

    /** The main screen as the app reaches it from its start. */
    private fun mainScreenTabs(): BottomNavigationView {
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // The launcher's activity hands off to the next one. The test waits up to 20 s for it,
        // launches it and returns its bottom navigation view.
        return AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!).findViewById(R.id.bottom_nav_view)
    }

    /**
     * Counts a badge only while it is visible; a hidden or missing badge reads as null.
     */
    private fun BottomNavigationView.shownBadge(itemId: Int): Int? = getBadge(itemId)?.takeIf { it.isVisible }?.number

    private fun <T> awaitValue(expected: T, value: () -> T): T {
        val end = System.currentTimeMillis() + 15_000
        // Stops when the value matches or after 15 s, then returns the last read, so the assertion
        // reports what was actually seen.
        while (value() != expected && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        return value()
    }

    @Test
    fun `the badges show the counts at start and change with the updates channel`() {
        AppHost.logIn(app, backend.store().seedSession())
        val tabs = mainScreenTabs()
        assertEquals(2, awaitValue(2) { tabs.shownBadge(R.id.notifications) })
        val user = backend.store().seedUser()
        val channel = backend.platform.updatesChannel(user)
        // Waits until the app has subscribed to the channel before anything is pushed on it.
        assertEquals(true, awaitValue(true) { backend.pubnub.hasSubscriber(channel) })

        // One new activity raises the notifications badge from the starting 2 to 3.
        backend.platform.newActivity(user)
        assertEquals(3, awaitValue(3) { tabs.shownBadge(R.id.notifications) })

        // The messages badge counts unread messages and friend requests together.
        backend.pubnub.publish(channel, JsonParser.parseString("""{"type": "notification_counts", "object":
            {"unread_messages_count": 3, "friend_requests_count": 1, "new_activities_count": 0, "calculated_at": "now"}}"""))
        // 3 unread messages plus 1 friend request gives 4 on the messages badge.
        assertEquals(4, awaitValue(4) { tabs.shownBadge(R.id.messages) })
        // A new-activities count of 0 hides the notifications badge, so it reads as null.
        assertNull(awaitValue(null) { tabs.shownBadge(R.id.notifications) })
    }

    @Test
    fun `a failing count call leaves the notifications badge hidden`() {
        AppHost.logIn(app, backend.store().seedSession())
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val main = AppHost.awaitNextActivity(app, 20_000)!!
        // Failure is switched on after the launcher's activity has run but before the main screen
        // is launched, so the main screen's count call is the one that fails.
        backend.store().setFailing(true)
        val tabs = AppHost.launch(main).findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        // Its result is ignored; the call serves only as a pause of up to 2 s that lets the main
        // screen's start-up work run before the badge is read.
        AppHost.awaitNextActivity(app, 2_000)
        assertNull(tabs.shownBadge(R.id.notifications))
    }
}
