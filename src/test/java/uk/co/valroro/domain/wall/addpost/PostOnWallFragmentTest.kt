package uk.co.valroro.domain.wall.addpost

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import host.AndroidKeyStoreStandIn
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uk.co.valroro.odins.R

/**
 * The post editor as a user reaches it: the profile tab's wall, its add-post button, the editor
 * (PostOnWallFragment) and its post button, against the backend replacement.
 */
@RunWith(RobolectricTestRunner::class)
class PostOnWallFragmentTest {

    private lateinit var backend: BackendServer
    private lateinit var activity: FragmentActivity
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        AndroidKeyStoreStandIn.install()
        AppHost.component(app).tokenStore().clear()
        backend = BackendServer.startForApp()
        AppHost.logIn(app, backend.store().seedSession())
        // From the launcher, as the user starts the app: the splash screen, then the main screen.
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        activity = AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!) as FragmentActivity
    }

    @After
    fun stopBackend() = backend.stop()

    /** Runs the main looper, with the app's background work, until the condition holds (or 20 s). */
    private fun awaitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        assertTrue("timed out", condition())
    }

    /** The editor, wherever the main screen's tabs host it. */
    private fun editor(): PostOnWallFragment? = find(activity.supportFragmentManager)

    private fun find(manager: FragmentManager): PostOnWallFragment? = manager.fragments.firstNotNullOfOrNull {
        it as? PostOnWallFragment ?: find(it.childFragmentManager)
    }

    private fun openEditor(): PostOnWallFragment {
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.profile).performClick()
        awaitUntil { activity.findViewById<View>(R.id.add_post_button)?.isShown == true }
        activity.findViewById<View>(R.id.add_post_button).performClick()
        awaitUntil { editor()?.view != null }
        return editor()!!
    }

    private fun tapPost() {
        activity.findViewById<View>(R.id.post_button).performClick()
    }

    @Test
    fun `a new post is sent to the backend and the editor closes`() {
        val editor = openEditor()
        editor.requireView().findViewById<TextView>(R.id.newPostText).text = "Hello from the editor"

        tapPost()

        awaitUntil { backend.postEditor().posts().isNotEmpty() && editor() == null }
        val post = backend.postEditor().posts().single()
        assertEquals("Hello from the editor", post.get("content").asString)
        assertEquals("main", post.get("wall").asString)
    }
}
