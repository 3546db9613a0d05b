/*
 * Checks the event image viewer end to end: the app is started signed in against a fresh
 * BackendServer, the user walks from the menu tab to an event row, and the viewer is opened by
 * tapping the row's image or directly through NavigationHandler. Both tests drive the main looper
 * through awaitUntil and look up views by their shown text. One test waits for the ViewPager's
 * single page to get a drawable; the other checks that a URL which does not load leaves the page's
 * image empty.
 */
package uk.co.valroro.domain.image

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import app.media.NavigationHandler
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import host.AndroidKeyStoreStandIn
import host.AppHost
import java.time.Duration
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import uk.co.valroro.odins.R

/**
 * An event's image opens in the image viewer, loaded through Glide from the backend
 * replacement; an image that fails to load leaves the page empty.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class ImageViewerTest {

    private lateinit var backend: BackendServer
    private lateinit var activity: FragmentActivity
    private val app get() = RuntimeEnvironment.getApplication()

    companion object {
        // Runs startForApp once before any test of the class and stops that server straight away;
        // each test then starts its own in startApp and stops it in stopBackend.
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
     * Polls for up to 20 s of real time. Each round moves the main looper 50 ms of virtual time
     * forward and then sleeps 50 ms so background work such as network calls can finish. The
     * closing assert checks once more, so a condition that turns true on the last round still
     * passes; otherwise the test fails with "timed out".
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
     * Depth-first search in child order for a shown TextView whose whole text equals the given
     * text; returns null when none matches.
     */
    private fun textView(root: View, text: String): TextView? = when {
        root is TextView && root.text.toString() == text && root.isShown -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { textView(root.getChildAt(it), text) }
        else -> null
    }

    /**
     * The pager's first child is the page for the single image; returns null until the pager has
     * laid out a page.
     */
    private fun pageImage(viewer: Activity): ImageView? =
        viewer.findViewById<ViewPager>(R.id.image_pager).getChildAt(0)?.findViewById(R.id.content_image)

    @Test
    fun `an event's image opens in the viewer and loads from the backend`() {
        // The walk up to the first clickable ancestor is needed because the matched TextView is
        // not the view that takes the tap.
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.menu).performClick()
        awaitUntil { textView(activity.window.decorView, "Events") != null }
        var section: View = textView(activity.window.decorView, "Events")!!
        while (!section.isClickable) section = section.parent as View
        section.performClick()
        awaitUntil { textView(activity.window.decorView, "Odins live: Winter Tour") != null }
        var row: View = textView(activity.window.decorView, "Odins live: Winter Tour")!!
        // Climbs from the title to its event card so the image is taken from that row and not from
        // another event.
        while (row.id != R.id.event_card_view) row = row.parent as View
        awaitUntil { row.findViewById<View>(R.id.gigevent_image).visibility == View.VISIBLE }

        row.findViewById<View>(R.id.gigevent_image).performClick()

        // The tap starts a new activity that Robolectric does not launch by itself, so the test
        // waits for its intent and launches it.
        val viewer = AppHost.launch(AppHost.awaitNextActivity(app, 5_000)!!)
        assertTrue(viewer is ImageViewActivity)
        assertEquals(1, viewer.findViewById<ViewPager>(R.id.image_pager).adapter!!.count)
        // A non-null drawable shows that the image arrived from the backend.
        awaitUntil { pageImage(viewer)?.drawable != null }
    }

    @Test
    fun `an image that fails to load leaves its page empty`() {
        // Opens the viewer on a list holding one URL at index 0, one that this test expects not to
        // load.
        NavigationHandler.create(activity).openImageViewer(arrayListOf(backend.url() + "media/events/99.png"), 0, true)
        val viewer = AppHost.launch(AppHost.awaitNextActivity(app, 5_000)!!)
        awaitUntil { pageImage(viewer) != null }
        // The real-time pause gives the failing load time to finish before the looper runs its
        // results.
        Thread.sleep(1_000)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(pageImage(viewer)!!.drawable)
        // With a single image in the list, the right arrow is expected to stay hidden.
        assertEquals(View.INVISIBLE, viewer.findViewById<View>(R.id.content_image_container_right_arrow).visibility)
    }
}
