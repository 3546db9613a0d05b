/*
 * Plays a wall post's video inside the running app and checks the order in which Robolectric's
 * ShadowMediaPlayer instances are created and started. startApp launches the app and registers a
 * create listener that records every player shadow in players, in creation order. tapVideoOnWall
 * opens the menu tab's Wall section and keeps scrolling to the post and tapping its media until
 * the given check passes. Nothing is drawn, so showSurface hands the player's TextureView a
 * surface by hand, and each new player needs it again. The subscription test owns a plan through
 * PlayStoreBillingStandIn before launching; the paywall test does not.
 */
package uk.co.valroro.domain.video

import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import app.video.player.ExoPlayerFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import backend.BackendServer
import host.AndroidKeyStoreStandIn
import host.AppHost
import host.PlayStoreBillingStandIn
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import backend.PostsRoutes
import uk.co.valroro.feature.paywall.ui.PaywallActivity
import uk.co.valroro.domain.wall.WallFragmentV2
import uk.co.valroro.domain.wall.adapter.WallEndlessList
import uk.co.valroro.odins.R

/**
 * The video of a post on the wall (the menu tab's Wall section) tapped as a user taps it: the
 * chain that the backend gives plays its ad first, then the video.
 */
@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {

    private lateinit var backend: BackendServer
    private lateinit var activity: FragmentActivity
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Filled by the create listener set in startApp. The list is new for each test, because JUnit
     * makes a fresh instance of the class for every test.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()

    companion object {
        @BeforeClass
        @JvmStatic
        fun pointTheAppAtTheBackend() = BackendServer.startForApp().stop()
    }

    @Before
    fun startBackend() {
        // The app is not launched here, so a test can set up billing before it calls startApp.
        AndroidKeyStoreStandIn.install()
        AppHost.component(app).tokenStore().clear()
        backend = BackendServer.startForApp()
        AppHost.logIn(app, backend.store().seedSession())
    }

    private fun startApp() {
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        activity = AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!) as FragmentActivity
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
    }

    @After
    fun stopBackend() {
        // The user leaves the player, which lets go of what it holds in this test's app.
        if (::activity.isInitialized) activity.onBackPressed()
        // Pending main-thread work from leaving the player runs before the backend stops.
        shadowOf(Looper.getMainLooper()).idle()
        backend.stop()
    }

    /**
     * Polls for up to 20 s, with 50 ms of main looper time and 50 ms of real sleep per pass, then
     * checks once more after the deadline.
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

    /** The device's display gives the player's TextureView its surface, as it does once the view is laid out. */
    private fun showSurface() {
        val player = fragments(activity.supportFragmentManager).first { it is ExoPlayerFragment }
        val textureView = textureView(player.requireView())!!
        // A texture is created only if the view has none, so a repeated call reuses the existing
        // one.
        if (textureView.surfaceTexture == null) textureView.setSurfaceTexture(SurfaceTexture(0))
        // The listener is called directly with a size of 1280 by 720, since nothing lays out or
        // draws the view. The !! fails if the player has not set a listener yet.
        textureView.surfaceTextureListener!!.onSurfaceTextureAvailable(textureView.surfaceTexture!!, 1280, 720)
    }

    private fun textureView(root: View): TextureView? = when (root) {
        is TextureView -> root
        is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { textureView(root.getChildAt(it)) }
        else -> null
    }

    private fun fragments(manager: FragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    private fun textView(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text && root.isShown -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { textView(root.getChildAt(it), text) }
        else -> null
    }

    /** The menu tab's Wall section; the user scrolls to the video post and taps its video until [opened]. */
    private fun tapVideoOnWall(post: PostsRoutes.Post, opened: () -> Boolean) {
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.menu).performClick()
        awaitUntil { textView(activity.window.decorView, "Wall") != null }
        var section = textView(activity.window.decorView, "Wall")!!
        // Climbs from the Wall text to its first clickable ancestor, which is the view that takes
        // the tap.
        while (!section.isClickable) section = section.parent as View
        section.performClick()
        // Tapped again while the list is still settling (a reload can replace the row).
        awaitUntil {
            // Each pass first checks whether an earlier tap already worked.
            if (opened()) return@awaitUntil true
            val wall = fragments(activity.supportFragmentManager).firstOrNull { it is WallFragmentV2.EntryPoint }
            val list = wall?.view?.findViewById<RecyclerView>(R.id.wallRecyclerView)
            // Finds the post's index in the adapter by comparing ids as strings. The index is -1
            // while the list or the post is not there yet.
            val position = (list?.adapter as? WallEndlessList)?.items?.indexOfFirst { it.id == post.id.toString() } ?: -1
            if (position >= 0) list!!.scrollToPosition(position)
            // The holder is null until the row is laid out after the scroll, and a hidden image is
            // not clicked. In both cases the next pass tries again.
            list?.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<View>(R.id.widget_media_image)
                ?.takeIf { it.isShown }?.performClick()
            // The lambda always returns false here, so only opened ends the wait successfully.
            false
        }
    }

    @Test
    fun `a video post's ad plays first, then its video`() {
        // Media on the wall opens for a subscriber; the billing stand-in answers unpaid unless a test says so.
        PlayStoreBillingStandIn.ownSubscription(app, "premium_monthly")
        startApp()
        // Uses the first post the backend holds that has a video URL.
        val post = backend.posts.posts.values.first { it.videoUrl != null }
        tapVideoOnWall(post) { fragments(activity.supportFragmentManager).any { it is VideoPlayerFragment2 } }
        awaitUntil { players.isNotEmpty() }
        showSurface()
        // The first player must be started, and its source must be the backend's ad file for this
        // post.
        awaitUntil { players.isNotEmpty() && players.last().state == ShadowMediaPlayer.State.STARTED }
        assertEquals(DataSource.toDataSource(backend.url() + "media/videos/ad-${post.id}.mp4"), players.last().dataSource)

        // Ending the ad must make the app create a second player for the video, and that player
        // needs its own surface.
        players.last().invokeCompletionListener()
        awaitUntil { players.size == 2 }
        showSurface()
        // The second player must be started with the post's videoUrl as its source.
        awaitUntil { players.last().dataSource == DataSource.toDataSource(post.videoUrl) && players.last().state == ShadowMediaPlayer.State.STARTED }
    }

    @Test
    fun `a video tapped without a subscription opens the paywall instead`() {
        startApp()
        val paywall = PaywallActivity.EntryPoint::class.java.name
        tapVideoOnWall(backend.posts.posts.values.first { it.videoUrl != null }) {
            // Drains the started activities on every pass, so a queued paywall intent is seen as
            // soon as it appears.
            generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == paywall }
        }
        // No media player was created at all, so nothing was played.
        assertTrue(players.isEmpty())
    }
}
