package uk.co.valroro.domain.post

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.feed2.FeedItem
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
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
import uk.co.valroro.domain.wall.WallFragmentV2
import uk.co.valroro.domain.wall.adapter.WallEndlessList
import uk.co.valroro.odins.R
import wall2.WallItem

/**
 * The comments screen (jobs 28 to 30) as a user reaches it: logged in, the menu tab's Wall, a post's
 * comments button, against the backend replacement's comments.
 */
@RunWith(RobolectricTestRunner::class)
class CommentsTest {

    private lateinit var backend: BackendServer
    private lateinit var activity: FragmentActivity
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

    private fun awaitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(50)
        }
        assertTrue("timed out", condition())
    }

    private inline fun <reified T> find(manager: FragmentManager): T? = find(manager, T::class.java)

    private fun <T> find(manager: FragmentManager, type: Class<T>): T? = manager.fragments.firstNotNullOfOrNull {
        if (type.isInstance(it)) type.cast(it) else find(it.childFragmentManager, type)
    }

    private fun textView(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text && root.isShown -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { textView(root.getChildAt(it), text) }
        else -> null
    }

    private fun tap(view: View) {
        var target = view
        while (!target.isClickable && target.parent is View) target = target.parent as View
        target.performClick()
    }

    private fun comments(): CommentsFragmentV2? = find(activity.supportFragmentManager)

    private fun shownComments(): List<String> {
        val list = comments()?.view?.findViewById<RecyclerView>(R.id.recycler_comments) ?: return emptyList()
        val items = (list.adapter as? uk.co.valroro.domain.post.adapter.CommentEndlessList)?.items ?: return emptyList()
        return items.filterIsInstance<WallItem.CommentItem>().map { it.commentData.itemData.value?.body.orEmpty() }
    }

    /** From the launcher to the main screen, the menu tab's Wall, and the post's comments button. */
    private fun openComments(content: String) {
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        activity = AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!) as FragmentActivity
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.menu).performClick()
        awaitUntil { textView(activity.window.decorView, "Wall") != null }
        tap(textView(activity.window.decorView, "Wall")!!)
        awaitUntil { find<WallFragmentV2.EntryPoint>(activity.supportFragmentManager)?.viewModel?.postsSubVm?.postItems?.value != null }
        val wall = find<WallFragmentV2.EntryPoint>(activity.supportFragmentManager)!!
        val list = wall.requireView().findViewById<RecyclerView>(R.id.wallRecyclerView)
        val postId = backend.posts.posts.values.single { it.content == content }.id.toString()
        val position = (list.adapter as WallEndlessList).items.indexOfFirst { it is FeedItem.WallItem && it.id == postId }
        list.scrollToPosition(position)
        awaitUntil { list.findViewHolderForAdapterPosition(position)?.itemView?.isShown == true }
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.comment_button).performClick()
        awaitUntil { shownComments().isNotEmpty() }
    }

    @Test
    fun `the comments button opens the post with its comments in the order they were written`() {
        openComments("Welcome to the Odins community wall! Tell us your favourite #music")
        assertEquals(listOf("Great to be here!", "Favourite so far: Thunder Hall"), shownComments())
    }
}
