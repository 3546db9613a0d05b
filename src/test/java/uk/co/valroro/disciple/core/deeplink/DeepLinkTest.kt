/*
 * Logs in with the seeded session, has a push carrying a link delivered, opens the one
 * notification that results, and launches the activity it leads to. Each test then polls the
 * selected tab's NavController until the link's destination is on top, and checks what that
 * destination shows or received as arguments.
 */
package uk.co.valroro.disciple.core.deeplink

import android.app.Activity
import android.view.View
import android.widget.TextView
import backend.BackendServer
import host.AndroidKeyStoreStandIn
import host.AppHost
import host.FirebaseDeliveryStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uk.co.valroro.domain.notificationcentre.NotificationCentreTest.Companion.awaitTrue
import uk.co.valroro.domain.notificationcentre.NotificationCentreTest.Companion.selectedTab
import uk.co.valroro.odins.R

/**
 * An opened push's link reaches its destination in the graph, a group link after the
 * group is loaded (GET /api/v2/groups/{key}). The notification centre's test covers an unknown link.
 */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {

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

    private fun openPush(link: String): Activity {
        FirebaseDeliveryStandIn.deliver(app, link, "Open it")
        // single() fails unless the delivery left exactly one notification; opening it gives the
        // intent that is launched.
        AppHost.launch(FirebaseDeliveryStandIn.open(FirebaseDeliveryStandIn.notifications(app).single()))
        // The opened notification leads to a further activity, which is awaited, launched and
        // returned for the tests to read.
        return AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!)
    }

    @Test
    fun `an opened push with a group link shows the group's wall`() {
        val main = openPush("/groups/main")

        val home = selectedTab(main).navController
        // The wall is reached only after the group is loaded, so the destination is polled.
        assertTrue(awaitTrue { home.currentDestination?.id == R.id.wallFragment })
        // The wall receives the group key main from the link as ARG_GROUP_KEY.
        assertEquals("main", home.currentBackStackEntry?.arguments?.getString("ARG_GROUP_KEY"))
    }

    /** An album's link (deeplink://music/{id}) opens the album with its tracks. */
    @Test
    fun `an opened push with a music link shows the album's tracks`() {
        val main = openPush("/music/1")

        assertTrue(awaitTrue { selectedTab(main).navController.currentDestination?.id == R.id.musicTrackFragment })
        // The album title comes from the backend's data for album 1, so its appearance shows the
        // album was loaded.
        assertTrue(awaitTrue { main.findViewById<TextView>(R.id.album_title)?.text == "Northern Lights" })
    }

    /** The friend requests link opens the friends-and-messages screen (deeplink://fm/2), where pending requests show. */
    @Test
    fun `an opened push with the friend requests link shows the messages screen with the request`() {
        val main = openPush("/friends/requests")

        assertTrue(awaitTrue { selectedTab(main).navController.currentDestination?.id == R.id.navigation_messages })
        // A shown accept button means a pending request from the backend is listed.
        assertTrue(awaitTrue { main.findViewById<View>(R.id.btn_accept)?.isShown == true })
    }
}
