/*
 * Covers the live-stream viewer opened from the menu tab's live section, running against a fresh
 * BackendServer with a seeded user signed in. Each test first prepares the backend stream (live,
 * premium-only, unplayable, or left not live), then opens the section and waits on shown text or
 * on the screen's LiveStreamViewModel. The view model is reached through the LiveStreamFragment
 * found in the fragment tree, and its state and viewState are the tests' measure of the player's
 * progress. Chat messages go out through the send button and come back from the backend's post.
 */
package uk.co.valroro.domain.livechat

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.livestream.LiveStreamStatus
import app.livestream.LiveStreamViewModel
import app.livestream.StreamErrorType
import app.ui2.NavigationAdapter
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import host.AndroidKeyStoreStandIn
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uk.co.valroro.feature.paywall.ui.PaywallActivity
import uk.co.valroro.odins.R

/**
 * The live stream opened from the menu tab's live section, with its chat: the history, a message sent, and
 * the messages others send, which arrive over PubNub; the stream playing in the player stand-in, or its error.
 */
@RunWith(RobolectricTestRunner::class)
class LiveStreamViewerTest {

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
        AppHost.logIn(app, backend.store().seedSession())
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Polls until the value is non-null or the time runs out, then returns the value, which may be
     * null. idle() runs only tasks already due and does not move the virtual clock forward.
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

    /** The menu tab's live section, as the user opens it from the main screen. */
    private fun openLiveSection(): Activity {
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val main = AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!)
        // Sets the selected tab directly rather than tapping it.
        main.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.menu
        // The menu lists many sections; the user scrolls down to the live one.
        val sections = await { main.findViewById<RecyclerView>(R.id.nav_listview)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 } }!!
        // The list is a RecyclerView, so the row for "Live" exists as a view only after the list
        // scrolls to it; its position is taken from the adapter's data by title.
        val position = (sections.adapter as NavigationAdapter).currentList.indexOfFirst { it.title == "Live" }
        sections.scrollToPosition(position)
        var live: View = await { shownText(main, "Live") }!!
        // Climbs to the first clickable ancestor of the title, which is the view that opens the
        // section.
        while (!live.isClickable) live = live.parent as View
        live.performClick()
        return main
    }

    private fun shownText(activity: Activity, text: String): TextView? {
        // Searches the activity's decor view depth first, skips hidden subtrees, and matches on a
        // substring.
        fun find(view: View): TextView? = when {
            !view.isShown -> null
            view is TextView && view.text.contains(text) -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        return find(activity.window.decorView)
    }

    @Test
    fun `a live stream's chat shows its history, sends a message and receives the others'`() {
        // Stream 1 is put live on the backend before the app opens, so the section loads it as
        // live.
        val stream = backend.liveStreams.stream(1)
        backend.liveStreams.goLive(stream)
        val main = openLiveSection()

        assertNotNull(await { shownText(main, "Welcome to the stream!") })
        // The chat connects again as the stream gets ready (which drops a message still on its way), so the user writes once it plays.
        assertNotNull(await { viewer(main)?.takeIf { it.state.value is LiveStreamViewModel.State.Initialized.StreamReady } })
        val input = main.findViewById<TextView>(R.id.fm_chat_content)
        // An empty message cannot be sent.
        assertFalse(main.findViewById<View>(R.id.btn_send_container).isEnabled)
        input.text = "Hello from the app"
        main.findViewById<View>(R.id.btn_send_container).performClick()
        // Success is judged on the backend's stored messages, not on the chat list.
        assertNotNull(await { stream.messages().find { it.get("content").asString == "Hello from the app" } })

        backend.liveStreams.post(stream, backend.store().seedUser(), null, "A message from the stream's crew")
        assertNotNull(await { shownText(main, "A message from the stream's crew") })
    }

    /** The live screen's view model, which holds the viewer's own states of the stream. */
    private fun viewer(main: Activity): LiveStreamViewModel? {
        // Takes the first LiveStreamFragment that has a view, searching nested child fragment
        // managers. The view model is then looked up in that fragment's own ViewModelStore.
        fun find(manager: FragmentManager): Fragment? = manager.fragments.firstNotNullOfOrNull {
            if (it is LiveStreamFragment && it.view != null) it else find(it.childFragmentManager)
        }
        return find((main as FragmentActivity).supportFragmentManager)?.let { ViewModelProvider(it)[LiveStreamViewModel::class.java] }
    }

    @Test
    fun `a live stream plays on the viewer's screen`() {
        backend.liveStreams.goLive(backend.liveStreams.stream(1))
        val main = openLiveSection()

        // Playing in viewState is what tells the tests that the player has started.
        val viewer = await { viewer(main)?.takeIf { it.viewState.value == LiveStreamStatus.Playing } }!!
        assertTrue(viewer.state.value is LiveStreamViewModel.State.Initialized.StreamReady)
        assertFalse(main.findViewById<View>(R.id.stream_info).isShown)
        assertTrue(main.findViewById<View>(R.id.surface).isShown)
    }

    @Test
    fun `a stream the player cannot load shows its error`() {
        val stream = backend.liveStreams.stream(1)
        // Points the stream at a broadcast path on the backend that the test expects the player
        // not to load.
        stream.resourceUri = backend.url() + "bambuser/broadcasts/99"
        backend.liveStreams.goLive(stream)
        val main = openLiveSection()

        assertNotNull(await { shownText(main, app.getString(R.string.livestream_status_server_or_artist_issue_retrying)) })
        // Both the shown status text and the view model's error state must agree.
        assertEquals(LiveStreamStatus.Error(StreamErrorType.StreamError), viewer(main)!!.viewState.value)
    }

    @Test
    fun `a premium-only stream sends a user without the subscription to the paywall`() {
        // With this config flag on, the chat shows an unlock button in place of the input for a
        // user without the subscription.
        backend.store().config.livestreamPremiumRequired = true
        backend.liveStreams.goLive(backend.liveStreams.stream(1))
        val main = openLiveSection()

        val unlock = await { main.findViewById<View>(R.id.premium_content_cta_chat)?.takeIf { it.isShown } }!!
        unlock.performClick()
        // Only the class of the next started activity is checked; it is not launched.
        assertEquals(PaywallActivity.EntryPoint::class.java.name, AppHost.awaitNextActivity(app, 20_000)?.component?.className)
    }

    @Test
    fun `a stream that is not live shows the standby notice`() {
        // No stream is put live here, so the section shows the starting-soon status.
        val main = openLiveSection()

        assertNotNull(await { shownText(main, app.getString(R.string.livestream_status_starting_soon)) })
    }
}
