/*
 * Runs the whole app, logged in with the seeded session, and checks what a search shows and where
 * tapping a result leads. searchFor walks the UI as a user would: it scrolls the home lists until
 * the More groups row shows, taps it, waits for a resumed SearchFragment with its search view, and
 * sets the query. Results are then located by their exact visible text inside that fragment's
 * view. All waiting goes through awaitUntil, which advances the main looper and leaves real time
 * for background work between checks.
 */
package uk.co.valroro.domain.search

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import backend.BackendServer
import host.AndroidKeyStoreStandIn
import host.AppHost
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uk.co.valroro.domain.article.ArticleFragment
import uk.co.valroro.domain.wall.account.AccountWallFragmentV2
import uk.co.valroro.odins.R

/**
 * The search (SearchFragment), opened from the home tab's "More groups" and typed into the toolbar's
 * search view, against the backend replacement's people, hashtags and archive files.
 */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    private lateinit var backend: BackendServer
    private lateinit var activity: FragmentActivity
    private val app get() = RuntimeEnvironment.getApplication()

    companion object {
        // Once per class, starts a server and stops it again straight away, before any test starts
        // its own server in startApp.
        @BeforeClass
        @JvmStatic
        fun pointTheAppAtTheBackend() = BackendServer.startForApp().stop()
    }

    @Before
    fun startApp() {
        AndroidKeyStoreStandIn.install()
        // The token store is cleared before logging in, so no token from an earlier test carries
        // over.
        AppHost.component(app).tokenStore().clear()
        backend = BackendServer.startForApp()
        AppHost.logIn(app, backend.store().seedSession())
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // The launcher activity starts another activity, and that intent is launched in turn. It
        // must be a FragmentActivity, or the cast fails.
        activity = AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!) as FragmentActivity
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Polls for up to 20 s. Each pass advances the main looper by 50 ms, checks, and then sleeps
     * 50 ms of real time for background threads. The final assertTrue checks once more, so a
     * condition that turns true at the deadline still passes.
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
     * Flattens the fragment tree depth-first, each fragment before its children, so fragments
     * nested inside the nav host are included.
     */
    private fun fragments(manager: FragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /**
     * Returns the first TextView, searching depth-first, whose text equals the string exactly and
     * which is shown. isShown also requires every ancestor to be visible.
     */
    private fun textView(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text && root.isShown -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { textView(root.getChildAt(it), text) }
        else -> null
    }

    /**
     * Scrolls every RecyclerView under root to its last item, so rows near the end, such as More
     * groups, get bound and can be found.
     */
    private fun scrollListsToEnd(root: View) {
        if (root is androidx.recyclerview.widget.RecyclerView) root.adapter?.let { root.scrollToPosition(it.itemCount - 1) }
        if (root is ViewGroup) (0 until root.childCount).forEach { scrollListsToEnd(root.getChildAt(it)) }
    }

    /**
     * Takes the last SearchFragment in tree order that has a view, so a search opened later wins
     * over an earlier one still in the tree.
     */
    private fun search() = fragments(activity.supportFragmentManager).lastOrNull { it is SearchFragment && it.view != null }

    /** Opens the search from the home tab's groups and types the query into the toolbar's search view. */
    private fun searchFor(query: String) {
        awaitUntil {
            // Scrolling is repeated on every pass, because the lists can grow while they load.
            activity.findViewById<View>(R.id.nav_host_fragment)?.let { scrollListsToEnd(it); textView(it, app.getString(R.string.more_groups)) } != null
        }
        textView(activity.findViewById(R.id.nav_host_fragment), app.getString(R.string.more_groups))!!.performClick()
        awaitUntil { search()?.isResumed == true && activity.findViewById<SearchView>(R.id.search_view).isShown }
        // Because submit is false, the query is only typed, and the fragment reacts to the text
        // change.
        activity.findViewById<SearchView>(R.id.search_view).setQuery(query, false)
    }

    @Test
    fun `a member found by the search opens the member's profile`() {
        searchFor("jor")
        // Waits for the member's name, then taps the name's parent row rather than the text
        // itself.
        awaitUntil { search()?.view?.let { textView(it, "Jordan Park") } != null }
        (textView(search()!!.requireView(), "Jordan Park")!!.parent as View).performClick()
        awaitUntil {
            // Passes only once a resumed profile wall shows the same name.
            fragments(activity.supportFragmentManager).any { it is AccountWallFragmentV2 && it.isResumed && textView(it.requireView(), "Jordan Park") != null }
        }
    }

    @Test
    fun `an article of the archive found by the search opens in the article screen`() {
        searchFor("tour")
        // For an article, the tappable row is two levels above the title text.
        awaitUntil { search()?.view?.let { textView(it, "Tour poster") } != null }
        (textView(search()!!.requireView(), "Tour poster")!!.parent.parent as View).performClick()
        awaitUntil { fragments(activity.supportFragmentManager).any { it is ArticleFragment && it.isResumed } }
    }

    @Test
    fun `a query nothing matches shows each section's no results line`() {
        searchFor("zzqx")
        // Only the members line is waited for. The hashtag and article lines are then checked at
        // once, so they must already be shown by then.
        awaitUntil { search()?.view?.let { textView(it, app.getString(R.string.search_members_no_results)) } != null }
        val list = search()!!.requireView()
        listOf(R.string.search_hashtags_no_results, R.string.search_articles_no_results).forEach {
            assertTrue(textView(list, app.getString(it)) != null)
        }
    }
}
