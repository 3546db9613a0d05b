/*
 * Robolectric tests that drive the app's notifications tab against a BackendServer started for
 * each test, then check both the screen and what the backend recorded. Before each test, the token
 * store is cleared and the app is logged in with a session seeded in that test's backend.
 * mainScreen launches the app from its launcher intent. Each test then selects the notifications
 * tab and polls with awaitTrue, which moves the main looper's clock forward between checks. Views
 * are found by text among shown views only, and tap walks up from that text to the clickable view
 * that holds it.
 */
package uk.co.valroro.domain.notificationcentre

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import host.AndroidKeyStoreStandIn
import host.AppHost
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
 * The notifications tab lists the account's activities, marks the new ones seen, and an
 * activity opens its deep link, an unknown one the home tab.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationCentreTest {

    private lateinit var backend: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        AndroidKeyStoreStandIn.install()
        // Cleared first so no token from an earlier test survives; the login that follows uses
        // this test's seeded session.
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

        // Polls for at most 15 seconds of wall-clock time and returns the result instead of
        // failing, so callers wrap it in assertTrue.
        fun awaitTrue(condition: () -> Boolean): Boolean {
            val end = System.currentTimeMillis() + 15_000
            while (!condition() && System.currentTimeMillis() < end) {
                // The clock moves on too, so that the screen's frames (layout) and delayed work run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(50)
            }
            // Checked once more after the deadline, so a condition met during the last wait still
            // counts.
            return condition()
        }

        /** The shown view with this text, or null. */
        fun shownText(view: View, text: String): View? = when {
            // isShown is false for a view under a hidden parent, so text in a tab that is not
            // selected never matches.
            !view.isShown -> null
            view is TextView && view.text.toString() == text -> view
            // Children are searched depth-first in order, and the lazy sequence stops at the first
            // match.
            view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { shownText(view.getChildAt(it), text) }.firstOrNull()
            else -> null
        }

        /** Taps the shown text as a user does: the clickable view that holds it. */
        fun tap(activity: Activity, text: String) {
            awaitTrue { shownText(activity.window.decorView, text) != null }
            // The non-null assertion throws if the text did not show within awaitTrue's 15
            // seconds.
            var view: View = shownText(activity.window.decorView, text)!!
            while (!view.isClickable) view = view.parent as View
            view.performClick()
        }

        /** The selected tab's navigation host. */
        fun selectedTab(activity: Activity): NavHostFragment =
            (activity as FragmentActivity).supportFragmentManager.primaryNavigationFragment as NavHostFragment

        /** The main screen as the app reaches it from its start. */
        fun mainScreen(): Activity {
            val app = RuntimeEnvironment.getApplication()
            // The launcher activity starts the next screen; awaitNextActivity waits up to 20
            // seconds for that intent, and launching it gives the main screen.
            AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            return AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!)
        }
    }

    @Test
    fun `the centre lists the activities, marks the new ones seen, and an activity opens its link`() {
        val user = backend.store().seedUser()
        val main = mainScreen()
        // Setting selectedItemId switches tabs through the view's own selection path.
        main.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.notifications

        // Passes only when every activity the backend holds for this user shows by its text.
        assertTrue(awaitTrue { backend.mainScreen.activities(user).all { shownText(main.window.decorView, it.text) != null } })
        // Only opening the centre is done here, so it alone must bring the backend's new-activity
        // count to zero.
        assertTrue(awaitTrue { backend.mainScreen.newActivitiesCount(user) == 0 })

        tap(main, "Alex Doe posted on the Wall")
        val tapped = backend.mainScreen.activities(user).first { it.text == "Alex Doe posted on the Wall" }
        // tapped is the backend's own record, so this polls until the app's tap reaches the
        // backend.
        assertTrue(awaitTrue { tapped.seen })
        val tab = selectedTab(main).navController
        // The link opens the Wall inside the notifications tab's own navigation graph, with the
        // group key "main" as its argument.
        assertTrue(awaitTrue { tab.currentDestination?.id == R.id.wallFragment })
        assertEquals("main", tab.currentBackStackEntry?.arguments?.getString("ARG_GROUP_KEY"))
    }

    @Test
    fun `an activity with an unknown link opens the home tab`() {
        // The path "/nowhere/1" matches no destination, so the tap must fall back to the home tab.
        backend.mainScreen.addActivity(backend.store().seedUser(), "Something new", "/nowhere/1", 0, false)
        val main = mainScreen()
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        tabs.selectedItemId = R.id.notifications
        assertTrue(awaitTrue { shownText(main.window.decorView, "Something new") != null })

        tap(main, "Something new")
        assertTrue(awaitTrue { tabs.selectedItemId == R.id.home })
    }

    @Test
    fun `pulling to refresh an empty centre stops the refresh indicator`() {
        // The creator has no activities.
        AppHost.logIn(app, backend.liveStreams.creatorSession())
        val main = mainScreen()
        main.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.notifications
        assertTrue(awaitTrue { shownText(main.window.decorView, "You have no notifications yet") != null })

        // A pull shows the indicator and reloads, as the swipe layout does.
        val centre = selectedTab(main).childFragmentManager.primaryNavigationFragment as NotificationCentreFragment
        // Setting isRefreshing and calling onReload stands for a pull; the test passes only if an
        // empty reload result clears the indicator.
        val swipe = centre.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        swipe.isRefreshing = true
        centre.onReload()
        assertTrue(awaitTrue { !swipe.isRefreshing })
    }
}
