package uk.co.valroro.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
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
import uk.co.valroro.domain.notificationcentre.NotificationCentreTest.Companion.tap
import uk.co.valroro.odins.R

/**
 * The main screen's tabs and the menu tab (issue 9, items 1 and 2): the menu lists the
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
        val sections = { main.findViewById<RecyclerView>(R.id.nav_listview)?.adapter?.itemCount }
        // Every section of the configuration but friends, which the messages tab replaces.
        assertTrue(awaitTrue { sections() == backend.store().config.navigation.size - 1 })
        val invite = (main.findViewById<View>(R.id.nav_listview).parent as View).findViewById<View>(R.id.invite_button)
        assertTrue(awaitTrue { invite.isShown })

        tap(main, "Wall")
        val menuTab = selectedTab(main).navController
        awaitTrue { menuTab.currentDestination?.id == R.id.wallFragment }
        assertEquals(main.resources.getResourceName(R.id.wallFragment), main.resources.getResourceName(menuTab.currentDestination!!.id))
        tabs.selectedItemId = R.id.profile
        assertTrue(awaitTrue { selectedTab(main).navController.currentDestination?.id == R.id.navigation_profile })
        tabs.selectedItemId = R.id.menu
        assertTrue(awaitTrue { selectedTab(main).navController === menuTab })
        assertEquals(R.id.wallFragment, menuTab.currentDestination?.id)

        tabs.selectedItemId = R.id.menu
        assertTrue(awaitTrue { menuTab.currentDestination?.id == R.id.navigation_menu })
    }

    @Test
    fun `the selected tab survives recreation and back on its root leaves at the second press`() {
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val controller = Robolectric.buildActivity(MainActivity.EntryPoint::class.java, AppHost.awaitNextActivity(app, 20_000)).setup()
        controller.get().findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.notifications
        assertTrue(awaitTrue { selectedTab(controller.get()).navController.currentDestination?.id == R.id.navigation_notifications })

        controller.recreate()
        val main = controller.get()
        assertTrue(awaitTrue { main.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId == R.id.notifications })

        main.onBackPressed()
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun `with messaging off the messages tab hides and the menu's friends section opens the messages`() {
        backend.store().config.friendsMessagingEnabled = false
        val main = mainScreen()
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        assertFalse(tabs.menu.findItem(R.id.messages).isVisible)

        tabs.selectedItemId = R.id.menu
        assertTrue(awaitTrue { main.findViewById<RecyclerView>(R.id.nav_listview)?.adapter?.itemCount == backend.store().config.navigation.size })
        tap(main, "Friends")
        assertTrue(awaitTrue { selectedTab(main).navController.currentDestination?.id == R.id.navigation_messages })
    }
}
