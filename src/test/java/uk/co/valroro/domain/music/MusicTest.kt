/*
 * Plays music through the menu tab's music section against a fresh BackendServer, with a seeded
 * user signed in. Taps on album and track titles start MediaPlayerService3, which the tests fetch
 * through AppServiceHost to read its queue, current track and play state. Ends of tracks are
 * simulated by firing the shadow media player's completion listener. The player's notification is
 * rebuilt from its RemoteViews to check its button, and an album with streaming links is checked
 * for its store fallback using Robolectric's activity resolution.
 */
package uk.co.valroro.domain.music

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import app.fragment.MusicServiceChooserFragment
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import host.AndroidKeyStoreStandIn
import host.AppHost
import host.AppServiceHost
import uk.co.valroro.domain.music.player.service.MediaPlayerService3
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import uk.co.valroro.odins.R

/**
 * The menu's music section, an album's tracks and the player service playing the album
 * from the chosen track, with the queue's rules (next at the last track, pause and resume, the
 * end of the album, the player's next and previous); and an album opened in a streaming app.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class MusicTest {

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
     * Polls for up to 20 s, moving the main looper 50 ms forward and sleeping 50 ms of real time
     * each round. A final check fails the test with "timed out".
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

    private fun textView(root: View, text: String): TextView? = when {
        root is TextView && root.text.toString() == text && root.isShown -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { textView(root.getChildAt(it), text) }
        else -> null
    }

    /**
     * Waits for a shown exact-text match, then taps its first clickable ancestor. The walk stops
     * at the root, so the root itself is tapped when nothing above the text is clickable.
     */
    private fun tapText(text: String) {
        awaitUntil { textView(activity.window.decorView, text) != null }
        var target: View = textView(activity.window.decorView, text)!!
        while (!target.isClickable && target.parent is View) target = target.parent as View
        target.performClick()
    }

    /** Menu, Music, the album Northern Lights and its track Aurora, once the player plays it. */
    private fun playAurora(): MediaPlayerService3 {
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.menu).performClick()
        tapText("Music")
        tapText("Northern Lights")
        tapText("Aurora")
        val player = AppServiceHost.player(app)
        awaitUntil { player.isPlaying() }
        return player
    }

    @Test
    fun `a track of an album plays and the queue goes on to the album's last track`() {
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.menu).performClick()
        tapText("Music")
        tapText("Northern Lights")
        // "3 songs" shows the album's track list has loaded before a track is tapped.
        awaitUntil { textView(activity.window.decorView, "3 songs") != null }
        tapText("Polar Night")

        val player = AppServiceHost.player(app)
        awaitUntil { player.isPlaying() }
        assertEquals("Polar Night", player.currentTrack!!.name)
        // Worked example: the album runs Aurora, Polar Night, Midnight Sun. Playing from Polar
        // Night queues the tracks from the chosen one to the end, which is 2 of the 3.
        assertEquals(listOf("Polar Night", "Midnight Sun"), player.presenter.model().tracks().map { it.name })
        assertEquals(2000, player.presenter.model().durationMs)

        player.pausePlayback()
        assertFalse(player.isPlaying())
        player.startPlayback()
        assertTrue(player.isPlaying())

        // Firing the completion listener acts as the end of the current track, so the queue moves
        // on to the next one.
        shadowOf(player.mediaPlayer).invokeCompletionListener()
        awaitUntil { player.currentTrack!!.name == "Midnight Sun" && player.isPlaying() }
        // Skipping at the last track keeps the current track.
        player.skipToNext(true)
        assertEquals("Midnight Sun", player.currentTrack!!.name)

        shadowOf(player.mediaPlayer).invokeCompletionListener()
        // When the last track completes, the player pauses and keeps that track current.
        awaitUntil { player.presenter.model().isPaused }
        assertEquals("Midnight Sun", player.currentTrack!!.name)
    }

    @Test
    fun `the player's notification shows pause while a track plays and play once it is paused`() {
        val player = playAurora()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Rebuilds the notification's big view every time it is called, so each check sees the
        // latest posted notification.
        val playButton = { notifications.getNotification(650).bigContentView.apply(app, FrameLayout(app)).findViewById<ImageView>(R.id.notification_play) }
        assertEquals(R.drawable.ic_pause_music, shadowOf(playButton().drawable).createdFromResId)

        player.pausePlayback()
        assertEquals(R.drawable.ic_play_music, shadowOf(playButton().drawable).createdFromResId)
    }

    @Test
    fun `the player's next plays the next track while playing, a skip while paused stays paused`() {
        val player = playAurora()

        // Fast-forward from Aurora moves on to the next album track and keeps playing.
        activity.findViewById<View>(R.id.music_ffwd).performClick()
        awaitUntil { player.currentTrack!!.name == "Polar Night" && player.isPlaying() }
        // The play/pause button shows once the playing source reports itself buffered.
        val playPause = activity.findViewById<View>(R.id.music_playpause)
        // The wait on a position above zero makes sure the tap below pauses a source that has
        // actually started.
        awaitUntil { playPause.isShown && player.playbackPosition > 0 }
        playPause.performClick()
        assertFalse(player.isPlaying())

        activity.findViewById<View>(R.id.music_rewind).performClick()
        // Rewind while paused goes back to Aurora; isPositionKnown marks the new source as ready,
        // and it stays paused.
        awaitUntil { player.currentTrack!!.name == "Aurora" && player.presenter.model().isPositionKnown }
        assertFalse(player.isPlaying())
    }

    @Test
    fun `an album with streaming links opens the chosen app, or its Play Store page when it is missing`() {
        // Registers an activity for "market" links, so the fallback intent has somewhere to go.
        val playStore = ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(playStore)
        shadowOf(app.packageManager).addIntentFilterForActivity(playStore,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("market") })
        // With activity checking on, starting an intent that no activity resolves throws instead
        // of being recorded. The streaming app's own link therefore fails, and the app falls back
        // to the store link.
        shadowOf(app).checkActivities(true)

        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.menu).performClick()
        tapText("Music")
        tapText("Singles")
        tapText("First Light")
        val chooser = { activity.supportFragmentManager.fragments.firstOrNull { it is MusicServiceChooserFragment } as MusicServiceChooserFragment? }
        awaitUntil { chooser()?.dialog?.findViewById<View>(R.id.choose_spotify) != null }
        // Drains the activities already started so the next check sees only the one started by the
        // tap.
        while (shadowOf(app).nextStartedActivity != null) continue
        chooser()!!.dialog!!.findViewById<View>(R.id.choose_spotify).performClick()

        awaitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(Uri.parse("market://details?id=com.spotify.music"), shadowOf(app).nextStartedActivity.data)
        assertEquals("You must first install Spotify", ShadowToast.getTextOfLatestToast())
    }
}
