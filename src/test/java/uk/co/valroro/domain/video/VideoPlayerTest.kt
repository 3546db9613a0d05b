package uk.co.valroro.domain.video

import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import app.video.player.ExoPlayerFragment
import androidx.fragment.app.FragmentActivity
import app.media.NavigationHandler
import backend.BackendServer
import host.AndroidKeyStoreStandIn
import host.AppHost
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

/**
 * Job 59: a post's video opened as the wall opens it (NavigationHandler.openVideo): the chain that
 * the backend gives plays its ad first, then the video.
 */
@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {

    private lateinit var backend: BackendServer
    private lateinit var activity: FragmentActivity
    private val app get() = RuntimeEnvironment.getApplication()
    private val players = mutableListOf<ShadowMediaPlayer>()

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
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
    }

    @After
    fun stopBackend() = backend.stop()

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
        val player = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .flatMap { it.childFragmentManager.fragments }.first { it is ExoPlayerFragment }
        val textureView = textureView(player.requireView())!!
        if (textureView.surfaceTexture == null) textureView.setSurfaceTexture(SurfaceTexture(0))
        textureView.surfaceTextureListener!!.onSurfaceTextureAvailable(textureView.surfaceTexture!!, 1280, 720)
    }

    private fun textureView(root: View): TextureView? = when (root) {
        is TextureView -> root
        is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { textureView(root.getChildAt(it)) }
        else -> null
    }

    @Test
    fun `a video post's ad plays first, then its video`() {
        val post = backend.posts.posts.values.first { it.videoUrl != null }
        NavigationHandler.create(activity).openVideo(post.id, post.checkForAd, post.id, false, true)

        awaitUntil { players.isNotEmpty() }
        showSurface()
        awaitUntil { players.isNotEmpty() && players.last().state == ShadowMediaPlayer.State.STARTED }
        assertEquals(DataSource.toDataSource(backend.url() + "media/videos/ad-${post.id}.mp4"), players.last().dataSource)

        players.last().invokeCompletionListener()
        awaitUntil { players.size == 2 }
        showSurface()
        awaitUntil { players.last().dataSource == DataSource.toDataSource(post.videoUrl) && players.last().state == ShadowMediaPlayer.State.STARTED }
    }
}
