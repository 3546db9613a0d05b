/*
 * Drives the group wall and its post actions through the running app and checks the results in the
 * feed's items, the rows' views and the backend's posts store. @Before only logs in; most tests
 * then call openWall, which launches the app, opens the menu tab's Wall section and keeps the wall
 * fragment in wall for the list, feed and row helpers. row scrolls a post into view and waits for
 * its bound row, and openMenu taps the row's menu until its popup is found through the window
 * manager. Every wait goes through awaitUntil, which runs the main looper and sleeps in real time
 * for up to 20 s, because rows rebind when late loads arrive. One test calls the posts repository
 * directly, with no screen.
 */
package uk.co.valroro.domain.wall

import android.app.Dialog
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.dotmenu.DotMenuItem
import app.dotmenu.DotMenuItemId
import android.os.Bundle
import androidx.navigation.Navigation
import app.feed2.FeedItem
import app.ui.share.ScreenConfig
import app.ui.share.ShareState
import poll.PollDisplayState
import uk.co.valroro.actionbar.LeftIconMode
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import app.messages.MessagePoster.MessageState
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import host.AndroidKeyStoreStandIn
import host.AppHost
import java.time.Duration
import org.junit.After
import backend.PostsRoutes
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import uk.co.valroro.disciple.core.repository.posts.model.value.SortType
import uk.co.valroro.domain.wall.adapter.WallEndlessList
import uk.co.valroro.domain.wall.addpost.PostOnWallFragment
import uk.co.valroro.odins.R

/**
 * The wall feed and the post actions as a user reaches them: logged in, from the
 * launcher to the main screen, the menu tab and its Wall section, against the backend replacement.
 */
@RunWith(RobolectricTestRunner::class)
class WallFeedTest {

    private lateinit var backend: BackendServer
    private lateinit var activity: FragmentActivity
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so it reads seedUser from the current test's backend each time.
     */
    private val fan get() = backend.store().seedUser()

    /**
     * Starts and stops a server once before the class, so startForApp's setup is done before the
     * first test's application is created.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun pointTheAppAtTheBackend() = BackendServer.startForApp().stop()
    }

    /**
     * Nothing is launched here; a test may change the backend's posts before calling openWall.
     */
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
     * Each pass runs 50 ms of looper tasks, checks the condition, then sleeps 50 ms. A final check
     * after 20 s fails with "timed out".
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

    /** The group wall (not the profile tab's account wall, which is a WallFragmentV2 too). */
    private fun findWall(manager: FragmentManager): WallFragmentV2? = manager.fragments.firstNotNullOfOrNull {
        // Returns the first EntryPoint found depth-first, with no resumed check. After navigating,
        // callers therefore wait until it returns an instance other than the previous wall.
        if (it is WallFragmentV2.EntryPoint) it else findWall(it.childFragmentManager)
    }

    /**
     * Only a shown TextView with exactly this text counts, so hidden copies in recycled or
     * collapsed views are skipped.
     */
    private fun textView(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text && root.isShown -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { textView(root.getChildAt(it), text) }
        else -> null
    }

    /**
     * Walks up to the nearest clickable ancestor, such as a row around a label, and clicks it. If
     * no ancestor is clickable, the topmost view reached is clicked.
     */
    private fun tap(view: View) {
        var target = view
        while (!target.isClickable && target.parent is View) target = target.parent as View
        target.performClick()
    }

    /** From the launcher to the main screen, the menu tab and its Wall section; the wall screen. */
    private fun openWall(): WallFragmentV2 {
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        activity = AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!) as FragmentActivity
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.menu).performClick()
        // The menu tab's items load before the "Wall" label appears.
        awaitUntil { textView(activity.window.decorView, "Wall") != null }
        tap(textView(activity.window.decorView, "Wall")!!)
        // postItems is set once the wall's first load has been posted; an empty list is still
        // non-null.
        awaitUntil { findWall(activity.supportFragmentManager)?.viewModel?.postsSubVm?.postItems?.value != null }
        // Calling openWall again launches the app anew and replaces the wall every helper reads.
        wall = findWall(activity.supportFragmentManager)!!
        return wall
    }

    /**
     * Set by openWall, openWallFrom and the hashtag test; list, feed and row all read it.
     */
    private lateinit var wall: WallFragmentV2

    /**
     * Looked up on each use, so it always belongs to the current wall.
     */
    private val list get() = wall.requireView().findViewById<RecyclerView>(R.id.wallRecyclerView)

    /**
     * Every item the adapter holds, including the header, the sort switch and cards, in display
     * order.
     */
    private fun feed(): List<FeedItem> = (list.adapter as WallEndlessList).items

    /**
     * Only post items, with their string ids parsed to Long. A non-numeric id would throw.
     */
    private fun shownPostIds(): List<Long> = feed().filterIsInstance<FeedItem.WallItem>().map { it.id.toLong() }

    /** The row of a post, scrolled into view as the user scrolls to it. */
    private fun row(postId: Long): View {
        // The position is found again while the feed changes (a late load of the shared posts stream).
        fun shown() = list.findViewHolderForAdapterPosition(feed().indexOfFirst { it.id == postId.toString() })
            ?.itemView?.takeIf { it.isShown && it.findViewById<View>(R.id.wall_three_dots_menu) != null }
        // Each pass scrolls to the post's current index, because the feed may change in the
        // meantime. shown() accepts the view holder only once its view is shown and bound with the
        // three-dot menu.
        awaitUntil { list.scrollToPosition(feed().indexOfFirst { it.id == postId.toString() }); shown() != null }
        return shown()!!
    }

    /**
     * single() fails unless exactly one backend post has this content.
     */
    private fun postId(content: String): Long = backend.posts.posts.values.single { it.content == content }.id

    /** The newest popup window shown (the post menu), or null. */
    @Suppress("UNCHECKED_CAST")
    private fun shownPopup(): View? {
        // Reads the framework's WindowManagerGlobal singleton by reflection. Its private mViews
        // list holds the root view of each window added.
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val roots = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
        // A PopupWindow's root view has a class name containing PopupDecorView. The last shown one
        // is the most recently added.
        return roots.lastOrNull { it.javaClass.name.contains("PopupDecorView") && it.isShown }
    }

    /**
     * The texts of the shown TextViews in the popup, collected depth-first in layout order. Throws
     * if no popup is shown.
     */
    private fun menuOptions(): List<String> {
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            if (view is TextView && view.isShown) texts.add(view.text.toString())
            if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(shownPopup()!!)
        return texts
    }

    /** Taps the post's menu, again while no menu is shown nor loading (a late load of the feed rebinds the row). */
    private fun openMenu(postId: Long): List<String> {
        awaitUntil {
            // The row is fetched again on each pass, since a rebind may replace it.
            val menu = row(postId).findViewById<View>(R.id.wall_three_dots_menu)
            // The menu is tapped only while no popup is open and its progress is hidden, so a menu
            // that is still loading is not tapped twice.
            if (shownPopup() == null && !menu.findViewById<View>(R.id.post_dropdown_progress).isShown) menu.performClick()
            shownPopup() != null
        }
        return menuOptions()
    }

    /**
     * tap climbs from the option's label to its clickable item.
     */
    private fun chooseInMenu(option: String) = tap(textView(shownPopup()!!, option)!!)

    @Test
    fun `the wall shows the seeded posts newest first in the latest order`() {
        openWall()
        // The posts seeded on the "main" wall.
        val seeded = backend.posts.posts.values.filter { it.wall == "main" }
        awaitUntil { shownPostIds().size == seeded.size }
        assertEquals(seeded.map { it.id }.toSet(), shownPostIds().toSet())
        // Hottest first: the one liked post leads.
        assertEquals(postId("Backstage pictures #gig"), shownPostIds().first())
        // The group header always comes first.
        assertTrue(feed().first() is FeedItem.GroupHeaderWallItem)
        // The new members card follows the header once there are posts.
        assertTrue(feed().any { it is FeedItem.MembersCardItem })

        // The sort switch, scrolled to as the user scrolls to it, loads the wall again, newest first.
        awaitUntil { list.scrollToPosition(feed().indexOfFirst { it is FeedItem.HottestLatestWallItem }); textView(list, "Hottest") != null }
        // Tapping the "Hottest" label switches the sort, and the wall is loaded again.
        tap(textView(list, "Hottest")!!)
        // Exact order: the seeded posts sorted by publishedAt, newest first.
        awaitUntil { shownPostIds() == seeded.sortedByDescending { it.publishedAt }.map { it.id } }
    }

    @Test
    fun `an empty wall shows its header and no posts or cards`() {
        // Cleared before the launch, so the wall's first load returns no posts.
        backend.posts.posts.clear()
        val wall = openWall()
        // openWall returned as soon as postItems was set, so the empty list is already in place.
        assertEquals(emptyList<FeedItem>(), wall.viewModel.postsSubVm.postItems.value)
        awaitUntil { feed().isNotEmpty() }
        // With no posts, only the header and the sort switch are shown: no members card.
        assertEquals(listOf(FeedItem.GroupHeaderWallItem::class.java, FeedItem.HottestLatestWallItem::class.java), feed().map { it.javaClass })
    }

    @Test
    fun `a like and an unlike change the count and state and stay after a reload`() {
        val id = postId("Which song should open the tour?")
        openWall()
        awaitUntil { id in shownPostIds() }
        // A failed like ends its progress and leaves the post unliked.
        backend.store().setFailing(true)
        row(id).findViewById<View>(R.id.like_post_button).performClick()
        // Checked right after the click, before the looper has run, while the request is still
        // out.
        assertTrue(post(id).socialVm.isLikeProgressVisible)
        awaitUntil { !post(id).socialVm.isLikeProgressVisible }
        // The failed like leaves the icon unselected.
        assertFalse(row(id).findViewById<View>(R.id.like_post_button_icon).isSelected)
        backend.store().setFailing(false)

        row(id).findViewById<View>(R.id.like_post_button).performClick()
        awaitUntil { fan.id in backend.posts.posts[id]!!.likedBy }
        // The count is shown as text, "1" after the first like.
        awaitUntil { row(id).findViewById<TextView>(R.id.like_count).text.toString() == "1" }
        assertTrue(row(id).findViewById<View>(R.id.like_post_button_icon).isSelected)

        // The app started again shows the like the backend holds.
        openWall()
        awaitUntil { id in shownPostIds() }
        // After a relaunch, the like state comes from the backend's stored likedBy.
        awaitUntil { row(id).findViewById<View>(R.id.like_post_button_icon).isSelected }
        assertEquals("1", row(id).findViewById<TextView>(R.id.like_count).text.toString())

        row(id).findViewById<View>(R.id.like_post_button).performClick()
        awaitUntil { backend.posts.posts[id]!!.likedBy.isEmpty() }
        awaitUntil { !row(id).findViewById<View>(R.id.like_post_button_icon).isSelected }
        // With no likes, the count shows the button's label string instead of a number.
        assertEquals(app.getString(R.string.video_like_button_text), row(id).findViewById<TextView>(R.id.like_count).text.toString())
    }

    @Test
    fun `the post menu offers edit and delete on an own post, and delete removes it`() {
        val own = postId("My first post here, see you at the next #gig")
        val wallPosts = backend.posts.posts.values.filter { it.wall == "main" }.map { it.id }
        openWall()
        // The wall's own load: the profile's recent posts share the stream and may show first.
        awaitUntil { shownPostIds().containsAll(wallPosts) }
        // The options appear in this order for the user's own post.
        assertEquals(listOf("Turn off notifications", "Edit", "Delete"), openMenu(own))

        chooseInMenu("Delete")
        // Deletion is checked on the backend first, then in the feed.
        awaitUntil { own !in backend.posts.posts }
        awaitUntil { own !in shownPostIds() }
    }

    @Test
    fun `the post menu's edit opens the editor, whose save changes the post on the backend`() {
        val own = postId("My first post here, see you at the next #gig")
        openWall()
        awaitUntil { own in shownPostIds() }
        openMenu(own)
        chooseInMenu("Edit")
        awaitUntil { editor()?.view != null }
        // The attachment area is hidden when an existing post is edited.
        assertEquals(View.GONE, editor()!!.requireView().findViewById<View>(R.id.attachLayout).visibility)
        editor()!!.requireView().findViewById<TextView>(R.id.newPostText).text = "Better words"
        // Runs the tasks posted by the text change before save is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.profile_save_button).performClick()

        // Both the backend content and the editor's removal are awaited in one condition.
        awaitUntil { backend.posts.posts[own]!!.content == "Better words" && editor() == null }
        // The backend marks the post as edited.
        assertTrue(backend.postEditor().post(own).get("edited").asBoolean)
        // The wall's row shows the edit.
        awaitUntil { textView(row(own), "Better words") != null }
    }

    /**
     * First PostOnWallFragment, depth-first, from the activity's manager by default; null once it
     * is removed.
     */
    private fun editor(manager: FragmentManager = activity.supportFragmentManager): PostOnWallFragment? = manager.fragments.firstNotNullOfOrNull {
        it as? PostOnWallFragment ?: editor(it.childFragmentManager)
    }

    @Test
    fun `the post menu offers report on another's post, and report and mute reach the backend`() {
        val other = postId("The tour dates are out")
        openWall()
        awaitUntil { other in shownPostIds() }
        // On another user's post, Report replaces Edit and Delete.
        assertEquals(listOf("Turn off notifications", "Report"), openMenu(other))

        chooseInMenu("Report")
        awaitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The reason is typed into the first EditText in the dialog's window.
        dialog.window!!.decorView.let { findEditText(it)!!.setText("Spam") }
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick()
        awaitUntil { backend.posts.reports.isNotEmpty() }
        assertEquals("Spam", backend.posts.reports.single().reason)
        // One report, with the typed reason and the post's id.
        assertEquals(other, backend.posts.reports.single().reportableId)

        openMenu(other)
        chooseInMenu("Turn off notifications")
        awaitUntil { fan.id in backend.posts.posts[other]!!.mutedBy }
        // After muting, the first option changes to "Turn on notifications".
        assertEquals(listOf("Turn on notifications", "Report"), openMenu(other))
        chooseInMenu("Turn on notifications")
        awaitUntil { backend.posts.posts[other]!!.mutedBy.isEmpty() }
    }

    @Test
    fun `a failed menu load ends the menu's progress and shows the error`() {
        val other = postId("The tour dates are out")
        openWall()
        awaitUntil { other in shownPostIds() }
        // Failing is switched on before the tap, so the menu's own load fails.
        backend.store().setFailing(true)
        val errors = mutableListOf<MessageState>()
        // Collects only ErrorState messages posted to the wall's message pipe.
        wall.viewModel.messagePipe.message.observeForever { if (it is MessageState.ErrorState) errors.add(it) }
        val dots = row(other).findViewById<View>(R.id.wall_three_dots_menu)
        dots.performClick()
        // After the error, the dropdown icon is visible again and the progress hidden, with no
        // popup open.
        awaitUntil { errors.isNotEmpty() && dots.findViewById<View>(R.id.post_dropdown_icon).visibility == View.VISIBLE }
        assertEquals(View.GONE, dots.findViewById<View>(R.id.post_dropdown_progress).visibility)
        assertNull(shownPopup())
    }

    @Test
    fun `scrolling to the end of a wall longer than a page adds the next page below the posts shown`() {
        // PAGE_SIZE more posts, published from 2 minutes back (it = 0 is 120 s ago) to PAGE_SIZE +
        // 1 minutes back, so the main wall runs past one page.
        repeat(PostsRoutes.PAGE_SIZE) { backend.posts.addPost("main", fan.id, "Post $it", Instant.now().minusSeconds(60L * (it + 2))) }
        // Every post on the main wall, seeded and added; the feed must end up holding all of them.
        val wallPosts = backend.posts.posts.values.filter { it.wall == "main" }.map { it.id }.toSet()
        openWall()
        // Each page is added to the posts shown, so the whole wall shows once the user reaches its end.
        awaitUntil { list.scrollToPosition(feed().size - 1); shownPostIds().toSet() == wallPosts }
    }

    @Test
    fun `a wall load after another feed does not keep that feed's next page`() {
        repeat(PostsRoutes.PAGE_SIZE) { backend.posts.addPost("main", fan.id, "Post $it", Instant.now().minusSeconds(60L * (it + 2))) }
        backend.posts.addWall("small", "Small wall")
        val only = backend.posts.addPost("small", fan.id, "The only post here", Instant.now()).id
        val repository = AppHost.component(app).postsRepository2()
        // Loads a feed larger than a page through the repository alone, with no screen, and waits
        // until it reports a next page.
        repository.loadFeed(0)
        awaitUntil { repository.hasNextPage() }

        repository.loadWallPosts("small", SortType.RECENT, "", 0, 5)
        // hasNextPage is false as soon as loadWallPosts returns, so the small wall's load resets
        // the earlier feed's paging state.
        assertFalse(repository.hasNextPage())
        repository.loadNextPage(0)
        // blockingFirst reads the stream's current value: only the small wall's single post.
        awaitUntil { repository.observePosts().blockingFirst().items.map { it.id } == listOf(only.toString()) }
        // A second after the next-page request, the list is checked again, so a page that arrived
        // late would also fail the test.
        Thread.sleep(1_000)
        assertEquals(listOf(only.toString()), repository.observePosts().blockingFirst().items.map { it.id })
    }

    @Test
    fun `a vote in an open poll reaches the backend and shows the results, a closed poll takes none`() {
        val open = postId("Which song should open the tour?")
        val closed = postId("Best album of last year?")
        openWall()
        awaitUntil { open in shownPostIds() && closed in shownPostIds() }
        val openPoll = post(open).pollVm
        // An open poll starts by offering its choices.
        assertEquals(PollDisplayState.SHOW_SELECTION, openPoll.uiState.value!!.state)
        // Tapping the option's text votes for it.
        tap(textView(row(open), "Raven Song")!!)
        val raven = backend.posts.posts[open]!!.poll.questions.single { it.content == "Raven Song" }
        awaitUntil { fan.id in raven.voters }
        awaitUntil { openPoll.uiState.value!!.state == PollDisplayState.SHOW_RESULT }

        // The closed poll shows its closed state from the start.
        assertEquals(PollDisplayState.SHOW_POLL_CLOSED, post(closed).pollVm.uiState.value!!.state)
        tap(textView(row(closed), "Northern Lights")!!)
        // A fixed half second and one looper run give a vote request time to reach the backend
        // before the check below.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // None of the closed poll's questions lists the user as a voter.
        assertTrue(backend.posts.posts[closed]!!.poll.questions.none { fan.id in it.voters })
    }

    /**
     * The view model of the post item with this id; single() fails if the feed does not hold it.
     */
    private fun post(id: Long) = feed().filterIsInstance<FeedItem.WallItem>().single { it.id == id.toString() }.viewModel()

    /** Another wall opened from this one through the tab's navigation graph. */
    private fun openWallFrom(args: Bundle): WallFragmentV2 {
        val previous = wall
        // Navigates through the tab's navigation graph to another wall destination with these
        // arguments.
        Navigation.findNavController(wall.requireView()).navigate(R.id.wallFragment, args)
        // Waits for a wall other than the previous one whose first load has been posted.
        awaitUntil { findWall(activity.supportFragmentManager).let { it !== previous && it?.viewModel?.postsSubVm?.postItems?.value != null } }
        wall = findWall(activity.supportFragmentManager)!!
        return wall
    }

    @Test
    fun `the onefeed wall shows the group toolbar and a hashtag wall the follow toolbar and the hashtag's posts`() {
        openWall()
        val onefeed = openWallFrom(WallFragmentV2.createGroupArgs("onefeed", LeftIconMode.NONE, false))
        // The onefeed wall's toolbar is in the group state.
        assertTrue(onefeed.viewModel.actionBarState.value is ScreenConfig.GroupState)
        // The walls share the posts repository's stream: a load of the wall below that lands late shows its posts here,
        // and the user pulls to refresh, as the feed then looks stale.
        var pulled = System.currentTimeMillis()
        awaitUntil {
            // Every 3 s, onRefresh is called again until the onefeed shows every post the backend
            // holds.
            if (System.currentTimeMillis() - pulled > 3_000) onefeed.viewModel.onRefresh().also { pulled = System.currentTimeMillis() }
            shownPostIds().size == backend.posts.posts.size
        }

        // The backend post is edited before the hashtag wall is opened, so that wall's load
        // already reads the new content.
        backend.posts.posts.values.first { it.content.startsWith("Welcome") }.content += " #Gig"
        // The group wall arguments, with ARG_GROUP_KEY set to "#gig" as well.
        val hashtag = openWallFrom(WallFragmentV2.createGroupWallArgs(Group.create("#gig"), LeftIconMode.NONE).apply { putString("ARG_GROUP_KEY", "#gig") })
        // The toolbar is in the follow state, with its button offering Follow.
        awaitUntil { (hashtag.viewModel.actionBarState.value as? ScreenConfig.FollowState)?.followButton?.mode == ShareState.ShareMode.FOLLOW }
        awaitUntil { shownPostIds().size == 3 }
        // The posts shown are exactly those whose hashtags include "#gig".
        assertEquals(backend.posts.posts.values.filter { "#gig" in it.hashtags() }.map { it.id }.toSet(), shownPostIds().toSet())
    }

    @Test
    fun `don't remind me again on the onefeed's email digest card leaves the user out of the marketing emails`() {
        // This test launches on its own and opens the One Feed item from the menu list, not the
        // Wall section.
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        activity = AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!) as FragmentActivity
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.menu).performClick()
        awaitUntil { activity.findViewById<RecyclerView>(R.id.nav_listview)?.isShown == true }
        val menu = activity.findViewById<RecyclerView>(R.id.nav_listview)
        // Scrolls the menu down 100 px on each pass until "One Feed" is shown. false.also makes
        // the pass report not found after scrolling.
        awaitUntil { textView(menu, "One Feed") != null || false.also { menu.scrollBy(0, 100) } }
        tap(textView(menu, "One Feed")!!)
        awaitUntil { activity.findViewById<View>(R.id.email_three_dots)?.isShown == true }
        activity.findViewById<View>(R.id.email_three_dots).performClick()
        awaitUntil { shownPopup() != null }
        chooseInMenu(app.getString(R.string.dont_remind_again))
        // The answer is saved at once; the backend replacement answers within this time.
        val end = System.currentTimeMillis() + 3_000
        // Waits a fixed 3 s, running the looper, with no condition, then checks the stored answer
        // once.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        // The preference must be stored as false; an absent key reads as null and fails.
        assertEquals(false, backend.accountSettings.marketingPreferences(fan)["global_opt_in"])
    }

    /** Taps the link over text (a #hashtag) in a post's shown text. */
    private fun tapInText(row: View, text: String) {
        // Whichever of the ellipsized and full text views is shown; first() throws if neither is.
        val view = listOf(R.id.post_text_ellipsize, R.id.post_text_full).map { row.findViewById<TextView>(it) }.first { it.isShown }
        val spanned = view.text as Spanned
        // The first occurrence of the text in the span text; the clickable span found over that
        // range must be the only one.
        val start = spanned.indexOf(text)
        // Calls the span's onClick directly, as a tap on that text would.
        spanned.getSpans(start, start + text.length, ClickableSpan::class.java).single().onClick(view)
    }

    @Test
    fun `a hashtag tapped in a post opens its wall, where the user follows and unfollows it`() {
        val own = postId("My first post here, see you at the next #gig")
        openWall()
        awaitUntil { own in shownPostIds() }
        val previous = wall
        tapInText(row(own), "#gig")
        // The tapped hashtag opens a new wall instance, and the wait is for one other than the
        // previous wall.
        awaitUntil { findWall(activity.supportFragmentManager).let { it !== previous && it?.viewModel?.postsSubVm?.postItems?.value != null } }
        wall = findWall(activity.supportFragmentManager)!!
        val tagged = backend.posts.posts.values.filter { "#gig" in it.hashtags() }.map { it.id }.toSet()
        awaitUntil { shownPostIds().toSet() == tagged }

        val follow = activity.findViewById<TextView>(R.id.follow_unfollow_indicator)
        // The follow indicator sits in the activity's toolbar and shows the follow label before
        // any follow.
        awaitUntil { follow.isShown && follow.text.toString() == app.getString(R.string.hashtag_follow) }
        follow.performClick()
        // The backend's followed hashtags for the user gain "#gig".
        awaitUntil { "#gig" in backend.posts.followedHashtags[fan.id].orEmpty() }
        // Once followed, the label switches to unfollow; unfollowing then asks for confirmation.
        awaitUntil { follow.isShown && follow.text.toString() == app.getString(R.string.hashtag_unfollow) }
        follow.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        awaitUntil { backend.posts.followedHashtags[fan.id].orEmpty().isEmpty() }
        awaitUntil { follow.isShown && follow.text.toString() == app.getString(R.string.hashtag_follow) }
    }

    @Test
    fun `a long press on a post's like hands the backend's share link to the system's share sheet`() {
        val id = postId("The tour dates are out")
        openWall()
        awaitUntil { id in shownPostIds() }
        row(id).findViewById<View>(R.id.like_post_button).performLongClick()
        // The long press asks the backend for a share link first.
        awaitUntil { backend.posts.posts[id]!!.shareLinks.isNotEmpty() }
        // The activities the app started, the screen's permission requests aside.
        var chooser: Intent? = null
        // Drains Robolectric's queue of started activities until a chooser appears. Each read
        // removes an entry, so the chooser is kept once found.
        awaitUntil { chooser = chooser ?: generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER }; chooser != null }
        // The send intent wrapped inside the chooser.
        val share = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared text ends with " - " and the backend's single share link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(" - " + backend.posts.posts[id]!!.shareLinks.single()))
        // The long press shares without liking the post.
        assertTrue(backend.posts.posts[id]!!.likedBy.isEmpty())
    }

    /**
     * First EditText in the tree, depth-first.
     */
    private fun findEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEditText(view.getChildAt(it)) }
        else -> null
    }
}
