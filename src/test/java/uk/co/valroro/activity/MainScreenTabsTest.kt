/*
 * Runs the logged-in main screen against a backend started per test, using the notification centre
 * test's helpers to open the screen, find its selected tab and shown texts, and poll until a
 * condition holds. Each test signs in with the backend's seeded session in @Before, drives the
 * bottom navigation by setting its selected item, and watches the selected tab's NavController for
 * the destination. The recreation tests start from the launcher so the start activity routes to
 * the main screen, and build that intent into a Robolectric controller so recreate() keeps the
 * saved state. Configuration flags are changed on the backend's store before the screen opens.
 */
package uk.co.valroro.activity

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.google.gson.JsonParser
import com.google.android.material.bottomnavigation.BottomNavigationView
import host.AndroidKeyStoreStandIn
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import uk.co.valroro.domain.notificationcentre.NotificationCentreTest.Companion.awaitTrue
import uk.co.valroro.domain.notificationcentre.NotificationCentreTest.Companion.mainScreen
import uk.co.valroro.domain.notificationcentre.NotificationCentreTest.Companion.selectedTab
import uk.co.valroro.domain.notificationcentre.NotificationCentreTest.Companion.shownText
import uk.co.valroro.domain.notificationcentre.NotificationCentreTest.Companion.tap
import uk.co.valroro.odins.R

/**
 * The main screen's tabs and the menu tab: the menu lists the
 * configuration's sections and opens them in its own tab, each tab keeps its back stack,
 * reselecting returns to the root, the selected tab survives recreation, back on a root leaves
 * after a second press, and the messages tab hides when messaging is off.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenTabsTest {

    private lateinit var backend: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        AndroidKeyStoreStandIn.install()
        // Cleared before logIn so the session stored for this test is the only one the app sees.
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

    @Test
    fun `the menu opens a section in its own tab, which keeps its stack until reselected`() {
        val main = mainScreen()
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        tabs.selectedItemId = R.id.menu
        // This is a lambda, so each poll reads the list anew; it gives null until the menu's list
        // and its adapter exist.
        val sections = { main.findViewById<RecyclerView>(R.id.nav_listview)?.adapter?.itemCount }
        // Every section of the configuration but friends, which the messages tab replaces.
        assertTrue(awaitTrue { sections() == backend.store().config.navigation.size - 1 })
        // The invite button sits beside the list, under the list's parent, so it is looked up
        // there.
        val invite = (main.findViewById<View>(R.id.nav_listview).parent as View).findViewById<View>(R.id.invite_button)
        assertTrue(awaitTrue { invite.isShown })

        // A wall's unread posts show on its section, from the user's updates channel.
        val channel = backend.platform.updatesChannel(backend.store().seedUser())
        // A message published before the app subscribes would not reach it, so the test waits for
        // a subscriber first.
        assertTrue(awaitTrue { backend.pubnub.hasSubscriber(channel) })
        // Three unread posts for the group keyed main; the menu's list must then show a 3.
        backend.pubnub.publish(channel, JsonParser.parseString("""{"type": "notification_counts", "object":
            {"unread_posts_counts": {"main": 3}, "calculated_at": "now"}}"""))
        assertTrue(awaitTrue { shownText(main.findViewById(R.id.nav_listview), "3") != null })

        tap(main, "Wall")
        // Kept so it can be compared by identity later: the menu tab's NavController must be the
        // same object after switching away and back.
        val menuTab = selectedTab(main).navController
        // This wait is not asserted; the next line compares resource names, so a miss reports a
        // readable destination name.
        awaitTrue { menuTab.currentDestination?.id == R.id.wallFragment }
        assertEquals(main.resources.getResourceName(R.id.wallFragment), main.resources.getResourceName(menuTab.currentDestination!!.id))
        // Switching to profile and back to the menu must leave the wall on top of the menu tab's
        // stack.
        tabs.selectedItemId = R.id.profile
        assertTrue(awaitTrue { selectedTab(main).navController.currentDestination?.id == R.id.navigation_profile })
        tabs.selectedItemId = R.id.menu
        assertTrue(awaitTrue { selectedTab(main).navController === menuTab })
        assertEquals(R.id.wallFragment, menuTab.currentDestination?.id)

        // Selecting the tab that is already selected pops its stack back to its root, the menu.
        tabs.selectedItemId = R.id.menu
        assertTrue(awaitTrue { menuTab.currentDestination?.id == R.id.navigation_menu })
        // Opening the wall read its posts.
        assertTrue(awaitTrue { main.findViewById<View>(R.id.nav_listview)?.let { shownText(it, "Wall") } != null })
        // Once the list shows again, no 3 is left in it.
        assertEquals(null, shownText(main.findViewById(R.id.nav_listview), "3"))
    }

    @Test
    fun `the selected tab survives recreation and back on its root leaves at the second press`() {
        // Launched from the launcher so the start activity routes; the intent it starts next is
        // built into a controller so recreate() can be used.
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val controller = Robolectric.buildActivity(MainActivity.EntryPoint::class.java, AppHost.awaitNextActivity(app, 20_000)).setup()
        controller.get().findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.notifications
        assertTrue(awaitTrue { selectedTab(controller.get()).navController.currentDestination?.id == R.id.navigation_notifications })

        // recreate() saves and restores instance state as a configuration change would;
        // controller.get() then gives the new activity.
        controller.recreate()
        val main = controller.get()
        assertTrue(awaitTrue { main.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId == R.id.notifications })

        // On a tab's root, the first back press only shows the toast, and the second one finishes
        // the activity.
        main.onBackPressed()
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun `a screen opened on the home tab stays open across recreation`() {
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val controller = Robolectric.buildActivity(MainActivity.EntryPoint::class.java, AppHost.awaitNextActivity(app, 20_000)).setup()
        // Home chosen again after another tab, so that it is the saved tab.
        controller.get().findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.notifications
        controller.get().findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.home
        // The home wall's groups end with "More groups": its lists are scrolled down to it.
        fun scrollToEnd(view: View) {
            // Scrolling to the last position makes the list bind its last item; the recursion also
            // reaches lists nested inside other view groups.
            if (view is RecyclerView) view.adapter?.let { view.scrollToPosition(it.itemCount - 1) }
            if (view is ViewGroup) (0 until view.childCount).forEach { scrollToEnd(view.getChildAt(it)) }
        }
        val moreGroups = app.getString(R.string.more_groups)
        // The scroll is repeated on each poll because the lists fill as data arrives.
        assertTrue(awaitTrue { scrollToEnd(controller.get().window.decorView); shownText(controller.get().window.decorView, moreGroups) != null })
        tap(controller.get(), moreGroups)
        assertTrue(awaitTrue { selectedTab(controller.get()).navController.currentDestination?.id == R.id.searchFragment })

        controller.recreate()
        val main = controller.get()
        assertTrue(awaitTrue { main.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId == R.id.home })
        // After recreation, the home tab's stack still has search on top.
        assertEquals(main.resources.getResourceName(R.id.searchFragment), main.resources.getResourceName(selectedTab(main).navController.currentDestination!!.id))
    }

    @Test
    fun `with messaging off the messages tab hides and the menu's friends section opens the messages`() {
        // Set before mainScreen() so the configuration the app loads already has messaging off.
        backend.store().config.friendsMessagingEnabled = false
        val main = mainScreen()
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        assertFalse(tabs.menu.findItem(R.id.messages).isVisible)

        tabs.selectedItemId = R.id.menu
        // With messaging off, the friends section is kept, so the list counts every navigation
        // section, one more than in the first test.
        assertTrue(awaitTrue { main.findViewById<RecyclerView>(R.id.nav_listview)?.adapter?.itemCount == backend.store().config.navigation.size })
        tap(main, "Friends")
        // The friends section opens the messages destination inside the menu tab.
        assertTrue(awaitTrue { selectedTab(main).navController.currentDestination?.id == R.id.navigation_messages })
    }
}
