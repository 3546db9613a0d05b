/*
 * Checks the immersive wall pager a user reaches from the menu tab. After the app is launched with
 * the seeded session, the test scrolls the menu's lists until "Stories" shows, opens it, waits for
 * the pager to hold one page per main-wall post, then fake-drags to the second page. awaitUntil
 * drives each stage and runs an optional step, such as scrolling or swiping, before every round of
 * main-looper time, so an action repeats until its result appears. Pages are checked by the text
 * they show, read from the view tree.
 */
package uk.co.valroro.domain.wall.immersive

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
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
import uk.co.valroro.odins.R

/**
 * The immersive wall pager as a user reaches it: logged in, the menu tab's immersive
 * section (Stories, the main wall), one post a page, against the backend replacement.
 */
@RunWith(RobolectricTestRunner::class)
class WallPagerImmersiveTest {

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
     * Polls with a 30 000 ms budget and runs the step before each idle; at 50 ms idle plus 50 ms
     * sleep a round, at most about 300 rounds fit.
     */
    private fun awaitUntil(step: () -> Unit = {}, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            step()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(50)
        }
        assertTrue("timed out", condition())
    }

    /**
     * Depth-first through each fragment and then its child manager; the first pager found wins,
     * and null means none.
     */
    private fun findPager(manager: FragmentManager): WallPagerImmersiveFragment? = manager.fragments.firstNotNullOfOrNull {
        it as? WallPagerImmersiveFragment ?: findPager(it.childFragmentManager)
    }

    /**
     * Only shown TextViews count, in tree order, so hidden texts of other pages are left out.
     */
    private fun shownTexts(root: View): List<String> = when {
        root is TextView && root.isShown -> listOf(root.text.toString())
        root is ViewGroup -> (0 until root.childCount).flatMap { shownTexts(root.getChildAt(it)) }
        else -> emptyList()
    }

    private fun textView(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text && root.isShown -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { textView(root.getChildAt(it), text) }
        else -> null
    }

    /** The lists on the screen scrolled down a little, as a user looks for a section further down. */
    private fun scrollLists(view: View) {
        // Scrolls half the list's height per call; awaitUntil repeats it, so the lists keep moving
        // down until the wanted text appears.
        if (view is androidx.recyclerview.widget.RecyclerView) view.scrollBy(0, view.height / 2)
        if (view is ViewGroup) (0 until view.childCount).forEach { scrollLists(view.getChildAt(it)) }
    }

    /** The page the pager shows: its post's text. */
    private fun pageText(pager: ViewPager2): List<String> {
        // The pager's first child is the RecyclerView holding its pages. The holder at currentItem
        // is the page shown, and a page not yet bound yields an empty list.
        val pages = pager.getChildAt(0) as androidx.recyclerview.widget.RecyclerView
        val page = pages.findViewHolderForAdapterPosition(pager.currentItem)?.itemView ?: return emptyList()
        // Empty strings are dropped, so a page with one post reads as a single text.
        return shownTexts(page).filter { it.isNotEmpty() }
    }

    @Test
    fun theMenuOpensTheGroupsPostsOneAPageAndASwipeShowsTheNext() {
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val activity = AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!) as FragmentActivity
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.menu).performClick()
        awaitUntil(step = { scrollLists(activity.window.decorView) }) { textView(activity.window.decorView, "Stories") != null }
        // Either the label itself or its parent takes the click.
        textView(activity.window.decorView, "Stories")!!.let { (if (it.isClickable) it else it.parent as View).performClick() }

        // The main wall's posts, one a page.
        val wall = backend.posts.posts.values.filter { it.wall == "main" }.map { it.content }
        // One page per post on the "main" wall, counted from the server's store.
        awaitUntil { findPager(activity.supportFragmentManager)?.immersiveWallPagerAdapter?.itemCount == wall.size }
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        // The page must show exactly one text, and it must be one of the main wall's post
        // contents.
        awaitUntil { pageText(pager).singleOrNull() in wall }
        val first = pageText(pager).single()

        // A swipe to the left (again while the pager rests on the first post): the next post.
        val swipe = {
            if (pager.currentItem == 0 && pager.scrollState == ViewPager2.SCROLL_STATE_IDLE) {
                pager.beginFakeDrag()
                pager.fakeDragBy(-pager.width * 0.6f)
                pager.endFakeDrag()
            }
        }
        awaitUntil(step = { swipe() }) { pager.currentItem == 1 && pageText(pager).singleOrNull() in wall }
        // The second page shows a different post from the first.
        assertTrue(pageText(pager).single() != first)
        assertEquals(wall.size, pager.adapter!!.itemCount)
    }
}
