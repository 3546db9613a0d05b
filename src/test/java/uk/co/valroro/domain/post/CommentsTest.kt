/*
 * Robolectric tests reach a post's comments screen as a user does and then check both the shown
 * thread and the backend. openComments sets the shared activity and postId by launching the app,
 * opening the menu tab's Wall and scrolling to the post. From there it presses the post's comments
 * button. The shown thread is read from the comments adapter's items, not from views. The backend
 * is read through the app's own comments service, built on the app's retrofit. awaitUntil moves
 * the main looper's clock and fails the test after 20 seconds. Popup menus are read from the
 * window manager's root views, because they sit outside the activity's view tree.
 */
package uk.co.valroro.domain.post

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import android.app.Dialog
import android.content.Intent
import uk.co.valroro.disciple.core.service.comments.dto.CreateCommentRequestDto
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.di.AppModule
import app.feed2.FeedItem
import core.either.rightOrNull
import org.robolectric.shadows.ShadowDialog
import uk.co.valroro.disciple.core.service.comments.dto.ReportCommentRequestDto
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import host.AndroidKeyStoreStandIn
import host.AppHost
import host.PlayStoreBillingStandIn
import java.time.Duration
import org.junit.After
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
import uk.co.valroro.domain.wall.WallFragmentV2
import uk.co.valroro.domain.wall.adapter.WallEndlessList
import uk.co.valroro.odins.R
import wall2.WallItem

/**
 * The comments screen as a user reaches it: logged in, the menu tab's Wall, a post's
 * comments button, against the backend replacement's comments.
 */
@RunWith(RobolectricTestRunner::class)
class CommentsTest {

    private lateinit var backend: BackendServer
    /**
     * Set by openComments, or directly in the deep-link test; comments(), row() and the other
     * helpers read it, so one of those must run first.
     */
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
    fun stopBackend() {
        // Animations under way (the mention list's hiding, after the text's 250 ms debounce in real time) end
        // within this test, not in the next one's screen.
        Thread.sleep(400)
        // After the real-time sleep, two seconds of looper clock let the animations' delayed
        // frames finish before the backend stops.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        backend.stop()
    }

    /**
     * Unlike a plain poll, it moves the looper before each check and fails with "timed out" after
     * 20 seconds of wall-clock time.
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

    private inline fun <reified T> find(manager: FragmentManager): T? = find(manager, T::class.java)

    /**
     * Walks each manager's fragments in order and descends into child managers, so a fragment
     * nested in a navigation host is still found; the first match wins.
     */
    private fun <T> find(manager: FragmentManager, type: Class<T>): T? = manager.fragments.firstNotNullOfOrNull {
        if (type.isInstance(it)) type.cast(it) else find(it.childFragmentManager, type)
    }

    /**
     * Only the matching TextView is tested with isShown, which also covers its ancestors, so text
     * under a hidden group never matches.
     */
    private fun textView(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text && root.isShown -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { textView(root.getChildAt(it), text) }
        else -> null
    }

    private fun tap(view: View) {
        var target = view
        // Stops at the top View when no ancestor is clickable.
        while (!target.isClickable && target.parent is View) target = target.parent as View
        target.performClick()
    }

    private fun comments(): CommentsFragmentV2? = find(activity.supportFragmentManager)

    private fun shownComments(): List<String> {
        // An empty list while the screen or its view is not there lets awaitUntil keep polling
        // until the comments open.
        val list = comments()?.view?.findViewById<RecyclerView>(R.id.recycler_comments) ?: return emptyList()
        val items = (list.adapter as? uk.co.valroro.domain.post.adapter.CommentEndlessList)?.items ?: return emptyList()
        // Only comment rows are kept, replies included; a comment without a body gives "".
        return items.filterIsInstance<WallItem.CommentItem>().map { it.commentData.itemData.value?.body.orEmpty() }
    }

    /** From the launcher to the main screen, the menu tab's Wall, and the post's comments button. */
    private fun openComments(content: String) {
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        activity = AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!) as FragmentActivity
        // A click on the menu item's own view selects the menu tab as a tap would.
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.menu).performClick()
        awaitUntil { textView(activity.window.decorView, "Wall") != null }
        tap(textView(activity.window.decorView, "Wall")!!)
        // Waits until the Wall's view model has a post list, so the adapter below holds posts.
        awaitUntil { find<WallFragmentV2.EntryPoint>(activity.supportFragmentManager)?.viewModel?.postsSubVm?.postItems?.value != null }
        val wall = find<WallFragmentV2.EntryPoint>(activity.supportFragmentManager)!!
        val list = wall.requireView().findViewById<RecyclerView>(R.id.wallRecyclerView)
        // single fails when no backend post, or more than one, has this content.
        postId = backend.posts.posts.values.single { it.content == content }.id.toString()
        // The wall may reload meanwhile: the post is looked up and scrolled to again until its row shows.
        val position = { (list.adapter as WallEndlessList).items.indexOfFirst { it is FeedItem.WallItem && it.id == postId } }
        // Each round scrolls again and recomputes the index, which is -1 while the post is
        // missing; a reload can move the row in between.
        awaitUntil { list.scrollToPosition(position()); position() >= 0 && list.findViewHolderForAdapterPosition(position())?.itemView?.isShown == true }
        list.findViewHolderForAdapterPosition(position())!!.itemView.findViewById<View>(R.id.comment_button).performClick()
        // At least one comment row means the thread has loaded.
        awaitUntil { shownComments().isNotEmpty() }
    }

    @Test
    fun `the comments button opens the post with its comments in the order they were written`() {
        openComments("Backstage pictures #gig")
        assertEquals(listOf("Great to be here!", "Favourite so far: Thunder Hall"), shownComments())
        // Back leaves the comments screen for the wall.
        activity.onBackPressed()
        // Both conditions must hold: the comments fragment is gone and the Wall is shown again.
        awaitUntil { comments() == null && find<WallFragmentV2.EntryPoint>(activity.supportFragmentManager)?.view?.isShown == true }
    }

    @Test
    fun `the post's image tapped on its comments screen opens the image viewer for a subscriber`() {
        host.PlayStoreBillingStandIn.ownSubscription(app, "premium_monthly")
        openComments("Backstage pictures #gig")
        val viewer = uk.co.valroro.domain.image.ImageViewActivity::class.java.name
        var started: Intent? = null
        // The click repeats each round in case the image is not ready yet; each round drains the
        // queue of started activities, dropping intents for any other activity.
        awaitUntil {
            comments()!!.requireView().findViewById<View>(R.id.widget_media_image).performClick()
            started = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == viewer }
            started != null
        }
        // The post's picture, as the backend replacement serves it, shows in the viewer.
        val pager = AppHost.launch(started!!).findViewById<ViewGroup>(R.id.image_pager)
        // Passes once the pager's first page has a drawable on its image.
        awaitUntil { pager.getChildAt(0)?.findViewById<android.widget.ImageView>(R.id.content_image)?.drawable != null }
    }

    /** The comments service as the app calls it, to read what the backend holds. */
    private val service get() = AppModule().provideCommentsService(AppHost.component(app).retrofit())

    /**
     * Reads the post's comments with "desc" and a limit of 10; single fails if the body is missing
     * or repeated among them.
     */
    private fun commentId(body: String): String =
        service.getComments("posts", postId, null, "desc", 10).blockingFirst().rightOrNull()!!.comments.single { it.content == body }.id.toString()

    /**
     * Shared by commentId and the tests' service calls; openComments sets it, and some tests set
     * it before calling the service directly.
     */
    private var postId = ""

    private fun row(body: String): View {
        val list = comments()!!.requireView().findViewById<RecyclerView>(R.id.recycler_comments)
        // Finds the row by its body text among comment items, and scrolls so a view holder exists
        // for it.
        val position = (list.adapter as uk.co.valroro.domain.post.adapter.CommentEndlessList).items
            .indexOfFirst { it is WallItem.CommentItem && it.commentData.itemData.value?.body == body }
        list.scrollToPosition(position)
        awaitUntil { list.findViewHolderForAdapterPosition(position)?.itemView?.isShown == true }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Suppress("UNCHECKED_CAST")
    private fun shownPopup(): View? {
        // Reflection reads WindowManagerGlobal's list of window root views, which is where a popup
        // menu's window lives.
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val roots = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
        // The last shown PopupDecorView is the most recently opened popup.
        return roots.lastOrNull { it.javaClass.name.contains("PopupDecorView") && it.isShown }
    }

    /**
     * Returns every shown text in the popup, depth-first; for an own comment that gives ["Edit
     * comment", "Delete comment"].
     */
    private fun openMenu(body: String): List<String> {
        row(body).findViewById<View>(R.id.comment_three_dots_menu).performClick()
        awaitUntil { shownPopup() != null }
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            if (view is TextView && view.isShown) texts.add(view.text.toString())
            if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(shownPopup()!!)
        return texts
    }

    /**
     * Returns the first EditText found depth-first, or null.
     */
    private fun findEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEditText(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun `own comments can be edited and deleted, others' reported, and a like reaches the backend`() {
        openComments("Backstage pictures #gig")
        val own = commentId("Great to be here!")
        row("Great to be here!").findViewById<View>(R.id.comment_like_button).performClick()
        // The like is checked on the backend, through getComment, rather than on screen.
        awaitUntil { service.getComment(own).blockingFirst().rightOrNull()?.comment?.liked == true }

        // Someone else's comment offers only reporting.
        assertEquals(listOf("Report comment"), openMenu("Favourite so far: Thunder Hall"))
        tap(textView(shownPopup()!!, "Report comment")!!)
        awaitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        findEditText(dialog.window!!.decorView)!!.setText("Spam")
        // The positive button sends the report with "Spam" as its text.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick()
        val other = commentId("Favourite so far: Thunder Hall")
        // A second report of the same comment is refused: the first one is held.
        awaitUntil { service.reportComment(ReportCommentRequestDto("Again", other)).blockingFirst().rightOrNull() == null }

        assertEquals(listOf("Edit comment", "Delete comment"), openMenu("Great to be here!"))
        tap(textView(shownPopup()!!, "Delete comment")!!)
        // Deletion must take the row off the screen and make getComment fail on the backend, while
        // the other comments stay.
        awaitUntil { "Great to be here!" !in shownComments() }
        assertNull(service.getComment(own).blockingFirst().rightOrNull())
        assertFalse(shownComments().isEmpty())
    }

    @Test
    fun `a link to a reply opens the post's comments with the reply's thread and marks the reply`() {
        val post = backend.posts.posts.values.single { it.content == "Backstage pictures #gig" }.id
        postId = post.toString()
        AppHost.logIn(app, backend.store().seedSession())
        // The reply is the single reply of "Great to be here!", found through the service before
        // the app opens.
        val reply = service.getComments("posts", postId, null, "desc", 10).blockingFirst().rightOrNull()!!.comments
            .single { it.content == "Great to be here!" }.id.toString().let { parent ->
                service.getReplies(parent, null, "desc", 10).blockingFirst().rightOrNull()!!.replies.single().id.toString()
            }
        // The "PN" extra is JSON whose "dm" field holds more JSON text with the path
        // /posts/{post}/comments/{reply}; the raw string keeps the inner quotes escaped.
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            .putExtra("PN", """{"dm": "{\"path\": \"/posts/$post/comments/$reply\"}"}"""))
        activity = AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!) as FragmentActivity
        awaitUntil { "Welcome aboard!" in shownComments() }
        // The reply's thread is open: the reply comes right under its parent, before the next
        // top-level comment.
        assertEquals(listOf("Great to be here!", "Welcome aboard!", "Favourite so far: Thunder Hall"), shownComments())
        val items = (comments()!!.requireView().findViewById<RecyclerView>(R.id.recycler_comments).adapter
            as uk.co.valroro.domain.post.adapter.CommentEndlessList).items.filterIsInstance<WallItem.CommentItem>()
        // Exactly one item, the linked reply, carries the selected mark.
        assertEquals(listOf(reply), items.filter { it.commentData.selected.value == true }.map { it.id })
    }
    @Test
    fun `a comment is written, replied to and edited from the input bar, and an empty one is refused`() {
        openComments("Backstage pictures #gig")
        val post = backend.posts.posts.values.single { it.content == "Backstage pictures #gig" }
        val count = post.commentsCount
        // Waits for the send button before pressing it with the input still empty.
        awaitUntil { comments()?.view?.findViewById<View>(R.id.postButton)?.isShown == true }
        val input = { comments()!!.requireView().findViewById<EditText>(R.id.commentText) }
        val send = { id: Int -> comments()!!.requireView().findViewById<View>(id).performClick() }
        send(R.id.postButton)
        input().setText("Loving this set!")
        // A failed post ends its sending and keeps the text for another try.
        backend.store().setFailing(true)
        send(R.id.postButton)
        // The send button showing again marks the end of the failed send.
        awaitUntil { comments()!!.requireView().findViewById<View>(R.id.postButton).isShown }
        assertEquals("Loving this set!", input().text.toString())
        backend.store().setFailing(false)
        // Neither the empty send nor the failed one added a comment on the backend.
        assertEquals(count, post.commentsCount)
        send(R.id.postButton)
        awaitUntil { "Loving this set!" in shownComments() }
        assertEquals(count + 1, post.commentsCount)

        row("Favourite so far: Thunder Hall").findViewById<View>(R.id.comment_reply_button).performClick()
        // The reply button fills the input with a mention that starts with "@"; "Me too" is
        // appended after it.
        awaitUntil { input().text.startsWith("@") }
        input().setText(input().text.toString() + "Me too")
        send(R.id.postButton)
        val parent = commentId("Favourite so far: Thunder Hall")
        // The reply is confirmed on the backend under the parent comment, matched by how it ends,
        // since the mention text comes before it.
        awaitUntil { service.getReplies(parent, null, "desc", 10).blockingFirst().rightOrNull()!!.replies.any { it.content.orEmpty().endsWith("Me too") } }

        awaitUntil { shownComments().any { it.endsWith("Me too") } }
        openMenu("Loving this set!")
        tap(textView(shownPopup()!!, "Edit comment")!!)
        awaitUntil { input().text.toString() == "Loving this set!" }
        input().setText("Loving this whole set!")
        send(R.id.saveButton)
        awaitUntil { "Loving this whole set!" in shownComments() }
        assertEquals("Loving this whole set!", service.getComment(commentId("Loving this whole set!")).blockingFirst().rightOrNull()!!.comment.content)
        // count + 2 counts the new comment and the reply; the edit adds none.
        assertEquals(count + 2, post.commentsCount)
    }
    @Test
    fun `a comment's replies show a page at a time, the replies text loading the next`() {
        val post = backend.posts.posts.values.single { it.content == "Backstage pictures #gig" }.id.toString()
        postId = post
        val parent = commentId("Great to be here!")
        (1..11).forEach { service.createComment("posts", post, parent, CreateCommentRequestDto("Reply $it")).blockingFirst() }
        openComments("Backstage pictures #gig")
        // Reply rows are picked out by their text, so top-level comments do not count.
        val replies = { shownComments().filter { it.startsWith("Reply ") || it == "Welcome aboard!" } }
        val more = { row("Great to be here!").findViewById<TextView>(R.id.comment_replies_text) }
        more().performClick()
        awaitUntil { replies().size == 10 }
        assertEquals((2..11).map { "Reply $it" }.toSet(), replies().toSet())
        awaitUntil { more().isShown }
        more().performClick()
        awaitUntil { replies().size == 12 }
        assertTrue("Welcome aboard!" in replies() && "Reply 1" in replies())
    }

    @Test
    fun `an image picked from the gallery goes up to S3 and into the comment`() {
        openComments("Backstage pictures #gig")
        // The keyboard opens as the system shows it, the window's content shrinking above it: the media bar shows.
        val root = activity.findViewById<View>(R.id.root_view)
        root.layoutParams = root.layoutParams.apply { height = root.rootView.height / 3 }
        // The attach button is what the shrunk window must bring into view.
        awaitUntil { comments()?.view?.findViewById<View>(R.id.attachButton)?.isShown == true }
        comments()!!.requireView().findViewById<View>(R.id.attachButton).performClick()
        awaitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The gallery-photos option in the media dialog starts the system's picker.
        tap(textView(ShadowDialog.getLatestDialog().window!!.decorView, activity.getString(R.string.media_gallery_photos))!!)
        // The system's picker hands back the picked file through a content provider.
        val pick = shadowOf(activity).nextStartedActivityForResult
        // The picker's request is answered with the file "stage.png".
        AppHost.pick(activity, pick.intent, "stage.png", 0)
        comments()!!.requireView().findViewById<EditText>(R.id.commentText).setText("From the front row")
        awaitUntil { comments()!!.requireView().findViewById<View>(R.id.postButton).isShown }
        comments()!!.requireView().findViewById<View>(R.id.postButton).performClick()
        awaitUntil { "From the front row" in shownComments() }
        val image = service.getComment(commentId("From the front row")).blockingFirst().rightOrNull()!!.comment.images.single()
        // The key after "/s3/" in the image's first version URL must name a non-empty object in
        // the backend's S3.
        assertTrue(backend.s3().`object`(image.versions.values.first().baseUrl!!.substringAfter("/s3/"))!!.isNotEmpty())
    }

    @Test
    fun `a GIF from the picker and a typed link's card go into comments`() {
        openComments("Backstage pictures #gig")
        val root = activity.findViewById<View>(R.id.root_view)
        root.layoutParams = root.layoutParams.apply { height = root.rootView.height / 3 }
        awaitUntil { comments()?.view?.findViewById<View>(R.id.galleryButton)?.isShown == true }
        comments()!!.requireView().findViewById<View>(R.id.galleryButton).performClick()
        val giphy = uk.co.valroro.domain.giphy.GiphyActivity::class.java
        var started: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        awaitUntil {
            // Drains the started-for-result queue until the GIF picker's intent appears.
            started = generateSequence { shadowOf(activity).nextStartedActivityForResult }.firstOrNull { it.intent.component?.className == giphy.name }
            started != null
        }
        // The picker is built and set up as its own activity from the intent the comments screen
        // sent.
        val picker = org.robolectric.Robolectric.buildActivity(giphy, started!!.intent).setup().get()
        val gifs = picker.findViewById<RecyclerView>(R.id.giphy_list)
        awaitUntil { gifs.adapter!!.itemCount >= 5 }
        // Measuring and laying out at 1000 by 1000 gives the list rows with view holders to click.
        gifs.measure(0, 0)
        gifs.layout(0, 0, 1000, 1000)
        gifs.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The picker's result code and intent go back to the comments activity, as the system
        // returns a result.
        shadowOf(activity).receiveResult(started!!.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        awaitUntil { comments()!!.requireView().findViewById<View>(R.id.postButton).isShown }
        comments()!!.requireView().findViewById<View>(R.id.postButton).performClick()
        // The GIF's comment shows in the thread (with no text), and the backend holds its GIF.
        awaitUntil { shownComments().size == 3 }
        assertTrue(service.getComments("posts", postId, null, "desc", 10).blockingFirst().rightOrNull()!!.comments.any { it.gifs.isNotEmpty() })

        // The backend serves this page, and its card's title "Store" is checked on screen and in
        // the saved link.
        val url = backend.url() + "store"
        comments()!!.requireView().findViewById<EditText>(R.id.commentText).setText("Our shop $url ")
        // The page's card shows above the input before the user sends.
        awaitUntil { textView(comments()!!.requireView().findViewById(R.id.linkWidget), "Store") != null }
        comments()!!.requireView().findViewById<View>(R.id.postButton).performClick()
        // The body is matched exactly as typed, trailing space included.
        awaitUntil { "Our shop $url " in shownComments() }
        val link = service.getComment(commentId("Our shop $url ")).blockingFirst().rightOrNull()!!.comment.externalLinks.single()
        assertEquals("Store", link.ogMetadata.title)
    }

    @Test
    fun `a comment written after a link's comment goes without that link`() {
        openComments("Backstage pictures #gig")
        val input = { comments()!!.requireView().findViewById<EditText>(R.id.commentText) }
        val url = backend.url() + "store"
        input().setText("Our shop $url ")
        awaitUntil { textView(comments()!!.requireView().findViewById(R.id.linkWidget), "Store") != null }
        comments()!!.requireView().findViewById<View>(R.id.postButton).performClick()
        awaitUntil { "Our shop $url " in shownComments() }
        // Typed after the link's comment was sent; the saved comment must carry no external links.
        input().setText("See you at the next gig")
        awaitUntil { comments()!!.requireView().findViewById<View>(R.id.postButton).isShown }
        comments()!!.requireView().findViewById<View>(R.id.postButton).performClick()
        awaitUntil { "See you at the next gig" in shownComments() }
        assertTrue(service.getComment(commentId("See you at the next gig")).blockingFirst().rightOrNull()!!.comment.externalLinks.isEmpty())
    }

    /** The sticker panel's stickers, laid out as a screen with the keyboard's room would show them. */
    private fun stickers(): List<app.sticker2.StickerView> {
        // An empty container means the panel is closed, so there are no stickers.
        val panel = activity.findViewById<ViewGroup>(R.id.add_comment_stickers_view_container).getChildAt(0) ?: return emptyList()
        // An exact 1000 by 1000 measure and layout make the panel create its sticker views.
        panel.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        panel.layout(0, 0, 1000, 1000)
        fun collect(view: View): List<app.sticker2.StickerView> = when (view) {
            is app.sticker2.StickerView -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { collect(view.getChildAt(it)) }
            else -> emptyList()
        }
        return collect(panel)
    }

    /**
     * A sticker view is matched by the id of its view model's selected sticker.
     */
    private fun sticker(id: String) = stickers().firstOrNull { it.vm?.selectedSticker?.value?.id == id }

    @Test
    fun `a free pack's sticker is sent as a comment, and a pack for sale offers its product, whose purchase the store cancels unless paid`() {
        openComments("Backstage pictures #gig")
        awaitUntil { comments()?.view?.findViewById<View>(R.id.stickerModeIcon) != null }
        comments()!!.requireView().findViewById<View>(R.id.stickerModeIcon).performClick()
        // Both stickers must be in the panel: "heart" is sent directly, and "tour-bus" opens its
        // pack's details.
        awaitUntil { sticker("heart") != null && sticker("tour-bus") != null }
        sticker("heart")!!.performClick()
        awaitUntil { service.getComments("posts", postId, null, "desc", 10).blockingFirst().rightOrNull()!!.comments.any { it.sticker?.id == "heart" } }

        // Sending closes the panel; the sticker button opens it again.
        awaitUntil { activity.findViewById<ViewGroup>(R.id.add_comment_stickers_view_container).childCount == 0 }
        comments()!!.requireView().findViewById<View>(R.id.stickerModeIcon).performClick()
        awaitUntil { sticker("tour-bus") != null }
        sticker("tour-bus")!!.performClick()
        awaitUntil { find<app.comments6.StickerPackDetailsDialog>(activity.supportFragmentManager)?.view?.isShown == true }
        val pack = find<app.comments6.StickerPackDetailsDialog>(activity.supportFragmentManager)!!.requireView()
        // The pack's details list its 2 stickers.
        assertEquals(2, pack.findViewById<RecyclerView>(R.id.stickerPackRecycler).adapter!!.itemCount)
        // The offer: the pack's product at the store's price; the store (unpaid) cancels the purchase.
        awaitUntil { pack.findViewById<View>(R.id.buyButton).isShown }
        pack.findViewById<View>(R.id.buyButton).performClick()
        // After the looper idles, the details dialog is still shown, so the unpaid purchase left
        // the pack unowned.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(pack.isShown)

        // Paid (the test's own call): the pack is owned; the panel, closed and opened again, sends its stickers.
        PlayStoreBillingStandIn.payNextPurchase(app)
        pack.findViewById<View>(R.id.buyButton).performClick()
        // The buy opens the store's purchase screen as the next activity, and that screen is
        // answered.
        PlayStoreBillingStandIn.answerPurchaseScreen(AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!))
        // The details dialog closes once the purchase is done.
        awaitUntil { find<app.comments6.StickerPackDetailsDialog>(activity.supportFragmentManager) == null }
        val billing = AppModule().provideBillingService(AppHost.component(app).retrofit())
        // getOwnedProducts2 is a suspend call, so runBlocking waits for it; the backend must list
        // "sticker_pack_tour" as owned.
        awaitUntil { kotlinx.coroutines.runBlocking { billing.getOwnedProducts2() }.rightOrNull()!!.contains("sticker_pack_tour") }
        // One press closes the panel and the next opens it again, now with the pack owned.
        comments()!!.requireView().findViewById<View>(R.id.stickerModeIcon).performClick()
        awaitUntil { activity.findViewById<ViewGroup>(R.id.add_comment_stickers_view_container).childCount == 0 }
        comments()!!.requireView().findViewById<View>(R.id.stickerModeIcon).performClick()
        awaitUntil { sticker("tour-bus") != null }
        sticker("tour-bus")!!.performClick()
        // "tour-bus" reaching the backend shows the bought pack's sticker can now be sent.
        awaitUntil { service.getComments("posts", postId, null, "desc", 10).blockingFirst().rightOrNull()!!.comments.any { it.sticker?.id == "tour-bus" } }
    }
}
