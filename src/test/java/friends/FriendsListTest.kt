/*
 * Robolectric tests that run the real app against a local BackendServer and check the followers
 * and following lists. Before each test a seeded session is logged in and the launcher activity is
 * started, then followed to the next activity, which the tests drive. Each test opens the lists
 * from the profile tab, a deep link or NavigationHandler. It then waits with awaitUntil, which
 * runs the main looper until a condition holds. The private helpers walk the fragment tree and the
 * view tree to find the pager, the list fragment for one type, and a shown TextView with an exact
 * text.
 */
package friends

import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.media.NavigationHandler
import app.ui2.EndlessListAdapter
import backend.BackendServer
import backend.PeopleRoutes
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
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.domain.friendsandfollowers.FriendsListType
import uk.co.valroro.domain.friendsandfollowers.FriendsPagerFragment
import uk.co.valroro.domain.messages.ChatFragment2
import uk.co.valroro.odins.R

/**
 * The followers and following lists (FriendsPagerFragment with a FriendsListFragment per tab), reached
 * from the profile tab's followers count, against the backend replacement's PeopleRoutes.
 */
@RunWith(RobolectricTestRunner::class)
class FriendsListTest {

    /**
     * A new server is started for each test in startApp and stopped in stopBackend, so seeded
     * users and follows do not carry over between tests.
     */
    private lateinit var backend: BackendServer
    private lateinit var activity: FragmentActivity
    private val app get() = RuntimeEnvironment.getApplication()

    companion object {
        // Starts a server and stops it again, once for the class, before any startApp runs.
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
     * Polls for up to 20 s. Each round runs 50 ms of main-looper time so posted UI work runs,
     * checks the condition, then sleeps 50 ms of real time so work off the main thread can
     * progress. One last check after the deadline fails with "timed out".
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
     * Depth-first, with each fragment before its children, so lastOrNull over the result finds the
     * most deeply nested match added last.
     */
    private fun fragments(manager: FragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /**
     * Matches only a shown TextView whose whole text equals the given text. It searches children
     * in order and returns the first match, or null when there is none.
     */
    private fun textView(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text && root.isShown -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { textView(root.getChildAt(it), text) }
        else -> null
    }

    /**
     * Requires a view, so a pager left in the back stack without a view is skipped in favour of
     * the one on screen.
     */
    private fun pager() = fragments(activity.supportFragmentManager).lastOrNull { it is FriendsPagerFragment && it.view != null }

    /**
     * Null until the pager exists and has added the child fragment for that tab.
     */
    private fun list(type: FriendsListType): View? =
        pager()?.childFragmentManager?.fragments?.filterIsInstance<FriendsListFragment>()?.firstOrNull { it.listType == type }?.view

    @Test
    fun `the profile's followers count opens the followers, and the next tab whom the user follows`() {
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.profile).performClick()
        awaitUntil { activity.findViewById<View>(R.id.followersButton)?.isShown == true }
        activity.findViewById<View>(R.id.followersButton).performClick()

        awaitUntil { list(FriendsListType.FOLLOWERS)?.let { textView(it, "Jordan Park") } != null }
        assertNull(textView(list(FriendsListType.FOLLOWERS)!!, "Riley Quinn"))

        // Tab 1 is the following list; it is then found by its listType, not by its position.
        pager()!!.requireView().findViewById<ViewPager>(R.id.pager).currentItem = 1
        awaitUntil { list(FriendsListType.FOLLOWING)?.let { textView(it, "Riley Quinn") } != null }
        assertNull(textView(list(FriendsListType.FOLLOWING)!!, "Jordan Park"))
    }

    @Test
    fun `scrolling to the end of the followers adds the next page below the followers shown`() {
        val sam = backend.store().seedUser()
        // Zero-padded names keep the fans in numeric order when sorted by name, and "Fan" sorts
        // before "Jordan".
        val fans = (0 until PeopleRoutes.PAGE_SIZE).map { "Fan %02d".format(it) }
        fans.forEach { backend.people.follow(backend.store().addUser("${it.replace(" ", "")}@example.com", it).id, sam.id, true) }
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.profile).performClick()
        awaitUntil { activity.findViewById<View>(R.id.followersButton)?.isShown == true }
        activity.findViewById<View>(R.id.followersButton).performClick()
        awaitUntil { list(FriendsListType.FOLLOWERS)?.let { textView(it, "Fan 00") } != null }

        // Jordan Park, by name after the fans, is on the second page.
        val rows = list(FriendsListType.FOLLOWERS)!!.findViewById<RecyclerView>(R.id.recycler_view)
        // Each poll scrolls to the current last row so the end of the list is reached; itemCount
        // grows once the next page arrives.
        awaitUntil { rows.scrollToPosition(rows.adapter!!.itemCount - 1); textView(rows, "Jordan Park") != null }
        // The exact list also shows that no row is duplicated or dropped across pages.
        assertEquals(fans + "Jordan Park", (rows.adapter as EndlessListAdapter).items.map { (it as Friend).displayName })
    }

    @Test
    fun `a row's chat action opens the one-to-one chat with that friend, started when there is none`() {
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.profile).performClick()
        awaitUntil { activity.findViewById<View>(R.id.followersButton)?.isShown == true }
        activity.findViewById<View>(R.id.followersButton).performClick()
        awaitUntil { list(FriendsListType.FOLLOWERS)?.let { textView(it, "Jordan Park") } != null }
        var row = textView(list(FriendsListType.FOLLOWERS)!!, "Jordan Park")!!
        // Climbs from the name's TextView to the row that is a direct child of the RecyclerView,
        // so the click reaches the row's own handler.
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()

        val sam = backend.store().seedUser()
        val jordan = backend.people.userNamed("Jordan Park")
        val chat = { fragments(activity.supportFragmentManager).lastOrNull { it is ChatFragment2 && it.view != null } }
        awaitUntil { chat() != null }
        // single fails if the tap started no conversation with exactly these two members, or
        // started more than one.
        val withJordan = backend.messaging.inboxOf(sam).single { it.members.keys == setOf(sam.id, jordan.id) }
        assertEquals(withJordan.id, chat()!!.requireArguments().getLong("ID"))
    }

    @Test
    fun `the followers link, which names no user, opens the account's own followers`() {
        // Opening the menu tab and idling lets a visible NavHostFragment exist before the deep
        // link, which carries no user id, is navigated.
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.menu).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        fragments(activity.supportFragmentManager).filterIsInstance<NavHostFragment>().first { it.isVisible }
            .navController.navigate(Uri.parse("deeplink://friendsAndFollowers/FOLLOWERS"))
        awaitUntil { list(FriendsListType.FOLLOWERS)?.let { textView(it, "Jordan Park") } != null }
    }

    @Test
    fun `a user nobody follows shows the empty followers list`() {
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.menu).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val casey = backend.people.userNamed("Casey Moore")
        NavigationHandler.create(activity).openFriendsPager(casey.id, "Casey Moore", FriendsListType.FOLLOWERS)
        // The empty state is found by its string resource within the pager's view.
        awaitUntil { pager()?.let { textView(it.requireView(), app.getString(R.string.empty_followers_list)) } != null }
    }
}
