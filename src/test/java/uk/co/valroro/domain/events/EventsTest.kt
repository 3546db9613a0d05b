/*
 * Checks the events screens reached from the main screen's menu tab, with the app signed in and
 * launched before each test. Views are found by their exact shown text through a depth-first
 * search. Taps climb from a label to the nearest clickable ancestor, and event rows are found by
 * climbing from a title to its card. RSVP counts are read straight from the server's RSVP
 * endpoint, so an RSVP is checked where it is stored.
 */
package uk.co.valroro.domain.events

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import host.AndroidKeyStoreStandIn
import host.AppHost
import java.net.HttpURLConnection
import java.net.URL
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
import org.robolectric.annotation.Config
import uk.co.valroro.odins.R

/**
 * The events list as the user reaches it (the menu tab's Events section), an RSVP that
 * the backend replacement keeps, and an event's own screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class EventsTest {

    private lateinit var backend: BackendServer
    private lateinit var activity: FragmentActivity
    private val app get() = RuntimeEnvironment.getApplication()

    companion object {
        @BeforeClass
        @JvmStatic
        fun pointTheAppAtTheBackend() = BackendServer.startForApp().stop()
    }

    @Before
    fun startApp() {
        AndroidKeyStoreStandIn.install()
        AppHost.component(app).tokenStore().clear()
        backend = BackendServer.startForApp()
        AppHost.logIn(app, backend.store().seedSession())
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        activity = AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!) as FragmentActivity
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Moves the looper's clock forward 50 ms per round until the condition holds; after 20 seconds
     * a final check fails with timed out.
     */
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
     * Depth-first search for a shown TextView whose whole text equals the given one; the first
     * match in child order is returned.
     */
    private fun textView(root: View, text: String): TextView? = when {
        root is TextView && root.text.toString() == text && root.isShown -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { textView(root.getChildAt(it), text) }
        else -> null
    }

    /**
     * Climbs from the view to its first clickable ancestor, since labels sit inside clickable rows
     * and buttons. If no ancestor is clickable, the topmost View is clicked.
     */
    private fun tap(view: View) {
        var target = view
        while (!target.isClickable && target.parent is View) target = target.parent as View
        target.performClick()
    }

    private fun <T> find(manager: FragmentManager, type: Class<T>): T? = manager.fragments.firstNotNullOfOrNull {
        if (type.isInstance(it)) type.cast(it) else find(it.childFragmentManager, type)
    }

    /** The menu tab, then its Events section. */
    private fun openEvents(): View {
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.menu).performClick()
        // The menu's entries appear after the tab switch, so the Events label is awaited before it
        // is tapped.
        awaitUntil { textView(activity.window.decorView, "Events") != null }
        tap(textView(activity.window.decorView, "Events")!!)
        // Album signing appearing shows that the list has loaded from the server.
        awaitUntil { textView(activity.window.decorView, "Album signing") != null }
        return find(activity.supportFragmentManager, EventListFragment::class.java)!!.requireView()
    }

    /** The row of the event with this title. */
    private fun row(list: View, title: String): View {
        var row: View = textView(list, title)!!
        // Climbs from the title up to its card; the card has to be an ancestor, or the climb
        // reaches a parent that is not a View and the cast throws.
        while (row.id != R.id.event_card_view) row = row.parent as View
        return row
    }

    private fun goingCount(eventId: String): Int {
        val connection = URL(backend.url() + "api/v2/event_rsvps?event_ids[]=$eventId").openConnection() as HttpURLConnection
        val body = JsonParser.parseString(connection.inputStream.reader().readText()) as JsonObject
        // Reads going_users_count from the first RSVP entry for the single event asked about; no
        // session headers are sent with this request.
        return body.getAsJsonArray("event_rsvps")[0].asJsonObject.get("going_users_count").asInt
    }

    @Test
    fun `the menu's events list the upcoming and past events and an RSVP reaches the backend`() {
        val list = openEvents()
        assertTrue(textView(list, app.getString(R.string.upcoming_events)) != null)
        assertTrue(textView(list, "Odins live: Winter Tour") != null)
        // Event 2 is the album signing, since its RSVP below is what moves this count.
        assertEquals(0, goingCount("2"))

        val signing = row(list, "Album signing")
        // The response button opens the choices, and going is then picked from them.
        tap(signing.findViewById(R.id.response_button))
        tap(signing.findViewById(R.id.rsvp_going_button))

        awaitUntil { goingCount("2") == 1 }
        // The row is looked up again because the list may rebind it; the going label has to be in
        // the response state view.
        awaitUntil { textView(row(list, "Album signing"), app.getString(R.string.going_button))?.id == R.id.text_response_state }

        tap(row(list, "Album signing"))
        awaitUntil { find(activity.supportFragmentManager, EventViewFragment::class.java)?.view?.let { textView(it, "Bring your copy of the new album.") } != null }
    }

    @Test
    fun `an event without buttons hides its button row, and a past event offers no RSVP`() {
        val list = openEvents()
        assertEquals(View.VISIBLE, row(list, "Odins live: Winter Tour").findViewById<View>(R.id.event_button_layout_id).visibility)
        // A row without buttons hides its whole button layout instead of leaving an empty one.
        assertEquals(View.GONE, row(list, "Album signing").findViewById<View>(R.id.event_button_layout_id).visibility)
        assertTrue(textView(list, app.getString(R.string.past_events)) != null)
        // The past event's RSVP area is gone from the layout, not just disabled.
        assertEquals(View.GONE, row(list, "Summer festival set").findViewById<View>(R.id.item_gigsevent_rsvp).visibility)
    }
}
