/*
 * Drives a creator's live broadcast against a fresh BackendServer with the camera and microphone
 * granted. The main screen is opened from the launcher, the editor's go-live intent is captured
 * and launched as ArtistBroadcastActivity2, and the permission answer is fed back by hand. Dialog
 * confirmations are found through the fragment tree. The first test follows the backend stream
 * from standby to live, through a viewer's chat message and the stop, until the result reaches the
 * editor. The second test checks that a fan's refused broadcast shows an error and creates
 * nothing.
 */
package uk.co.valroro.domain.livechat

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import host.AndroidKeyStoreStandIn
import host.AppHost
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import uk.co.valroro.odins.R

/**
 * A creator goes live from the post editor (ArtistBroadcastActivity2): the stream is created on the
 * backend replacement, put on standby and live, the viewers' chat reaches the creator, and stopping ends it.
 */
@RunWith(RobolectricTestRunner::class)
class ArtistBroadcastTest {

    private lateinit var backend: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()

    companion object {
        @BeforeClass
        @JvmStatic
        fun pointTheAppAtTheBackend() = BackendServer.startForApp().stop()
    }

    /**
     * The token store is cleared before each test so one test's login does not leak into the next;
     * the login itself happens in each test because the two tests use different accounts.
     */
    @Before
    fun startBackend() {
        AndroidKeyStoreStandIn.install()
        AppHost.component(app).tokenStore().clear()
        backend = BackendServer.startForApp()
        // The device lets the app use its camera and microphone.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Polls for up to 20 s, moving the main looper 100 ms forward each round, and returns the
     * first non-null value. On timeout it returns null instead of failing, so callers add !! or
     * assertNotNull.
     */
    private fun <T> await(value: () -> T?): T? {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            value()?.let { return it }
            Thread.sleep(50)
        }
        return value()
    }

    /**
     * Returns the view only while it is both shown and enabled, so an await on it waits until the
     * button can actually be used.
     */
    private fun shown(activity: Activity, id: Int): View? = activity.findViewById<View>(id)?.takeIf { it.isShown && it.isEnabled }

    /**
     * Matches on a substring and never enters a hidden subtree, so text left in a hidden layout is
     * never found.
     */
    private fun shownText(root: View, text: String): TextView? = when {
        !root.isShown -> null
        root is TextView && root.text.contains(text) -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { shownText(root.getChildAt(it), text) }
        else -> null
    }

    /** Taps a shown dialog's button (the dialogs are the screen's fragments). */
    private fun tapDialog(activity: FragmentActivity, text: String) {
        // Collects DialogFragments from every level of nested child fragment managers, because a
        // dialog may be hosted by a child fragment and not by the activity.
        fun dialogs(manager: FragmentManager): List<androidx.fragment.app.DialogFragment> = manager.fragments.flatMap {
            (if (it is androidx.fragment.app.DialogFragment) listOf(it) else emptyList()) + dialogs(it.childFragmentManager)
        }
        // A dialog has its own window, so its buttons are searched under the dialog window's decor
        // view and not under the activity's.
        val button = await { dialogs(activity.supportFragmentManager).firstNotNullOfOrNull { it.dialog?.window?.decorView?.let { root -> shownText(root, text) } } }
        assertNotNull("no dialog button $text", button)
        var view: View = button!!
        while (!view.isClickable) view = view.parent as View
        view.performClick()
    }

    /** The app's start: the splash screen, then the main screen. */
    private fun startApp(): FragmentActivity {
        // The first launch is the splash screen; the intent it starts next is launched as the main
        // screen.
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        return AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!) as FragmentActivity
    }

    /** The creator opens a group's wall from the home tab, its post editor, and taps its go-live button. */
    private fun goLiveFromEditor(): Pair<FragmentActivity, Intent> {
        val main = startApp()
        var group: View = await { shownText(main.window.decorView, "Travelling Fans") }!!
        while (!group.isClickable) group = group.parent as View
        group.performClick()
        await { shown(main, R.id.add_post_button) }!!.performClick()
        await { main.findViewById<View>(R.id.go_live_button)?.takeIf { it.visibility == View.VISIBLE } }!!.performClick()
        return main to AppHost.awaitNextActivity(app, 20_000)!!
    }

    /** The system answers the screen's permission request with what the device grants. */
    private fun answerPermissions(activity: Activity) {
        // Robolectric does not answer permission requests itself. The last request is answered
        // with whatever checkSelfPermission reports now, which is "granted" here because
        // startBackend granted both permissions.
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            request.requestedPermissions.map { activity.checkSelfPermission(it) }.toIntArray())
    }

    @Test
    fun `a creator goes live from the editor, reads the chat and ends the stream`() {
        AppHost.logIn(app, backend.liveStreams.creatorSession())
        val (main, intent) = goLiveFromEditor()
        assertEquals(ArtistBroadcastActivity2::class.java.name, intent.component?.className)
        val broadcast = AppHost.launch(intent) as ArtistBroadcastActivity2
        answerPermissions(broadcast)

        // The stream is created and the uplink test passes: the creator goes on standby, then live.
        await { shown(broadcast, R.id.camera_standby_button)?.takeIf { broadcast.broadcaster != null && broadcast.supportFragmentManager.findFragmentByTag("bandwidth") == null } }!!.performClick()
        tapDialog(broadcast, broadcast.getString(R.string.standby))
        await { shown(broadcast, R.id.camera_live_button) }!!.performClick()
        tapDialog(broadcast, broadcast.getString(R.string.yes_button))
        // liveStream() stays null on the backend until the stream is live, so this waits for the
        // confirmation to reach the server.
        val stream = await { backend.liveStreams.liveStream() }
        assertNotNull(stream)
        assertEquals("travel", stream!!.groupKey)
        assertNotNull(stream.broadcastId)

        // A viewer's message reaches the creator's chat.
        backend.liveStreams.post(stream, backend.store().seedUser(), null, "Hello from a viewer")
        assertNotNull(await { shownText(broadcast.window.decorView, "Hello from a viewer") })

        // Stopping ends the stream, and the creator posts it to the group.
        shown(broadcast, R.id.camera_stop_button)!!.performClick()
        // Stopping asks for confirmation twice: once to end the stream and once to post it to the
        // group.
        tapDialog(broadcast, broadcast.getString(R.string.yes_button))
        tapDialog(broadcast, broadcast.getString(R.string.yes_button))
        // Reads the backend's stream record until its state becomes "ended".
        assertNotNull(await { stream.state.takeIf { it == "ended" } })
        assertTrue(broadcast.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(broadcast).resultCode)
        assertEquals(stream.id.toString(), shadowOf(broadcast).resultIntent.getStringExtra("livestream_id"))
        // The editor gets the stream back, as the post's video.
        shadowOf(main).receiveResult(intent, shadowOf(broadcast).resultCode, shadowOf(broadcast).resultIntent)
        // One item in the editor's image list means the stream was attached as the post's media.
        assertNotNull(await { main.findViewById<RecyclerView>(R.id.image_container)?.adapter?.itemCount?.takeIf { it == 1 } })
    }

    @Test
    fun `a broadcast the backend refuses to create does not start`() {
        // The seeded fan cannot go live: the editor hides the button, and the backend refuses the stream.
        AppHost.logIn(app, backend.store().seedSession())
        // The app is started first, and then the broadcast screen is opened directly with its
        // intent for the "travel" group.
        startApp()
        val broadcast = AppHost.launch(ArtistBroadcastActivity2.createIntent(app, "travel")) as ArtistBroadcastActivity2
        answerPermissions(broadcast)

        // The screen shows the error and offers no broadcast.
        assertNotNull(await { ShadowToast.getTextOfLatestToast() })
        // The hidden overlay shows the screen has stopped loading, and the null broadcaster shows
        // no broadcast was set up.
        assertEquals(View.GONE, broadcast.findViewById<View>(R.id.loading_overlay).visibility)
        assertNull(broadcast.broadcaster)
        assertNull(backend.liveStreams.liveStream())
    }
}
