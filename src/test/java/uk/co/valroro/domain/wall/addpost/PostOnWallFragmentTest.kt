/*
 * Drives the post editor end to end on a Robolectric main screen. Each test logs the seeded
 * session in, launches the app from its launcher intent, reaches the editor through the profile
 * wall or a group wall, acts on the editor's views and checks what the backend server recorded.
 * Each test gets its own server, and the helpers turn asynchronous work into polling: awaitUntil
 * alternates main-looper time with real sleeps until a condition holds. The find, textView and
 * editor helpers walk fragment managers and view trees on every call instead of keeping
 * references. The editor must be open, through openEditor or the group path, before typing,
 * picking media or posting.
 */
package uk.co.valroro.domain.wall.addpost

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.wall.preview.ImagePreviewItem
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import host.AndroidKeyStoreStandIn
import host.AppHost
import java.io.File
import java.time.Duration
import mention.HashtagSearchFragment
import mention.UserSearchFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import uk.co.valroro.domain.giphy.GiphyActivity
import uk.co.valroro.domain.wall.account.AccountWallFragmentV2
import uk.co.valroro.odins.R

/**
 * The post editor as a user reaches it: the profile tab's wall, its add-post button, the editor
 * (PostOnWallFragment) and its toolbar buttons, against the backend replacement and its S3 and
 * Giphy replacements.
 */
@RunWith(RobolectricTestRunner::class)
class PostOnWallFragmentTest {

    private lateinit var backend: BackendServer
    /**
     * The main screen reached after the splash screen; every view lookup and click goes through
     * it.
     */
    private lateinit var activity: FragmentActivity
    private val app get() = RuntimeEnvironment.getApplication()

    companion object {
        // Runs once before any test of the class: it starts a server for the app and stops it at
        // once, ahead of the per-test server started in startBackend.
        @BeforeClass
        @JvmStatic
        fun pointTheAppAtTheBackend() = BackendServer.startForApp().stop()
    }

    @Before
    fun startBackend() {
        // FileProvider keeps its roots for the process; each test's app has other directories.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        AndroidKeyStoreStandIn.install()
        // The token store is emptied before the new server's seeded session is logged in, so a
        // session from an earlier test is not carried over.
        AppHost.component(app).tokenStore().clear()
        backend = BackendServer.startForApp()
        AppHost.logIn(app, backend.store().seedSession())
        // From the launcher, as the user starts the app: the splash screen, then the main screen.
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // The second launch is of the activity the splash screen starts next, found by
        // awaitNextActivity within 20 000 ms; the !! fails the setup if none comes.
        activity = AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!) as FragmentActivity
    }

    @After
    fun stopBackend() = backend.stop()

    /** Runs the main looper, with the app's background work, until the condition holds (or 20 s). */
    private fun awaitUntil(condition: () -> Boolean) {
        // Each round idles 50 ms of app time and sleeps 50 ms of real time, so the 20 000 ms
        // budget allows roughly 200 checks.
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            // The app's clock moves on too, so animations and delayed work on the main thread run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            // The real sleep lets the server and the app's background threads move on, since
            // idling the looper only runs main-thread work.
            Thread.sleep(50)
        }
        // A last check after the deadline lets a condition that turned true during the final sleep
        // still pass; otherwise the test fails with "timed out".
        assertTrue("timed out", condition())
    }

    /**
     * Reified shortcut for the Class-based search below, so callers can write
     * find<UserSearchFragment>(manager).
     */
    private inline fun <reified T> find(manager: FragmentManager): T? = find(manager, T::class.java)

    /**
     * Depth-first: a fragment that doesn't match has its child manager searched before its next
     * sibling, the first match wins, and null means no fragment at any depth matches.
     */
    private fun <T> find(manager: FragmentManager, type: Class<T>): T? = manager.fragments.firstNotNullOfOrNull {
        if (type.isInstance(it)) type.cast(it) else find(it.childFragmentManager, type)
    }

    /** The editor, wherever the main screen's tabs host it. */
    private fun editor(): PostOnWallFragment? = find(activity.supportFragmentManager)

    /**
     * Taps the bottom bar's profile item and waits until the wall's add-post button shows; the
     * wall fragment is then looked up, and the !! fails the test if none is attached.
     */
    private fun openProfileWall(): AccountWallFragmentV2 {
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.profile).performClick()
        awaitUntil { activity.findViewById<View>(R.id.add_post_button)?.isShown == true }
        return find(activity.supportFragmentManager)!!
    }

    /**
     * The editor counts as ready once it has a view, so callers always get an attached fragment.
     */
    private fun openEditor(): PostOnWallFragment {
        openProfileWall()
        activity.findViewById<View>(R.id.add_post_button).performClick()
        awaitUntil { editor()?.view != null }
        return editor()!!
    }

    /**
     * Sets the field's text directly, skipping the keyboard; listeners on the field still see the
     * change, and the waits on previews and search lists depend on that.
     */
    private fun PostOnWallFragment.type(text: String) {
        requireView().findViewById<TextView>(R.id.newPostText).text = text
    }

    /**
     * The editor counts as closed once no fragment manager below the activity holds it.
     */
    private fun postAndAwaitClose() {
        activity.findViewById<View>(R.id.post_button).performClick()
        awaitUntil { editor() == null }
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given string, shown or
     * not; returns null when nothing matches.
     */
    private fun textView(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { textView(root.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun `a new post is sent to the backend and the editor closes`() {
        openEditor().type("Hello from the editor")

        postAndAwaitClose()

        // single() fails the test if the backend recorded no post or more than one.
        val post = backend.postEditor().posts().single()
        assertEquals("Hello from the editor", post.get("content").asString)
        assertEquals("main", post.get("wall").asString)
        // The wall's store holds it too, so the wall shows it.
        assertEquals("main", backend.posts.posts[post.get("id").asLong]!!.wall)
        // The main screen's tabs, hidden while the editor shows, are back.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bottom_nav_view).visibility)
    }

    @Test
    fun `an empty post is refused`() {
        val editor = openEditor()
        // Whitespace alone must leave the Post button disabled.
        editor.type("   ")
        val postButton = activity.findViewById<View>(R.id.post_button)
        assertFalse(postButton.isEnabled)

        // The click is made anyway; half a second of real time and a drained main looper give any
        // request it might start time to reach the backend before the checks.
        postButton.performClick()
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(backend.postEditor().posts().isEmpty())
        assertTrue(editor.isAdded)
    }

    @Test
    fun `a link typed in the post shows its page's card and the post carries the link`() {
        val editor = openEditor()
        // A page on the test server whose card title is "Store"; the space after the URL is kept,
        // and the stored content is later matched with it.
        val url = backend.url() + "store"
        editor.type("Our shop $url ")
        awaitUntil { editor.linkPreview.findViewById<TextView>(R.id.title)?.text?.toString() == "Store" }

        postAndAwaitClose()

        // The post is found by its exact content, trailing space included, and must carry the
        // typed URL as its link.
        assertEquals(url, backend.posts.posts.values.single { it.content == "Our shop $url " }.linkUrl)
    }

    @Test
    fun `a photo taken with the camera and one picked from the gallery go up to S3 and into the post`() {
        val editor = openEditor()
        editor.type("My photos")
        takePhoto(editor)
        // The system's picker hands back the picked file through a content provider.
        editor.requireView().findViewById<View>(R.id.addFromGallery).performClick()
        // Each media button opens a dialog of choices, and the option is picked by its displayed
        // text.
        awaitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        textView(ShadowDialog.getLatestDialog().window!!.decorView, activity.getString(R.string.media_gallery_photos))!!.performClick()
        // The gallery request the editor started is answered through AppHost.pick with a file
        // named beach.png, which gives the editor its second item after the camera photo.
        val pick = shadowOf(activity).nextStartedActivityForResult
        AppHost.pick(activity, pick.intent, "beach.png", 0)
        awaitUntil { editor.mediaAdapter.items.size == 2 }

        // Here the test waits for the backend's record rather than for the editor to close.
        activity.findViewById<View>(R.id.post_button).performClick()

        awaitUntil { backend.postEditor().posts().isNotEmpty() }
        val images = backend.postEditor().posts().single().getAsJsonArray("images")
        assertEquals(2, images.size())
        for (image in images) {
            // Each image's 1024 version has a base_url, and the part after "/s3/" is the object
            // key: a URL ending in "/s3/a/b.png" gives "a/b.png", which must name a non-empty
            // stored object.
            val url = image.asJsonObject.getAsJsonObject("versions").getAsJsonObject("1024").get("base_url").asString
            assertTrue(backend.s3().`object`(url.substringAfter("/s3/"))!!.isNotEmpty())
        }
    }

    @Test
    fun `a failed upload shows the posting error and sends no post`() {
        val editor = openEditor()
        editor.type("My photo")
        takePhoto(editor)
        // Uploads are set to fail only after the photo is attached, so the failure falls on the
        // posting step.
        backend.s3().setFailing(true)

        activity.findViewById<View>(R.id.post_button).performClick()
        // The test waits until the loader turns invisible; after that the editor must still be
        // open, with the error text somewhere in the window.
        awaitUntil { editor.loader.visibility == View.INVISIBLE }

        assertTrue(backend.postEditor().posts().isEmpty())
        assertTrue(editor.isAdded)
        assertTrue(textView(activity.window.decorView, activity.getString(R.string.error_posting)) != null)
    }

    /** The camera button, its picker's photo choice, and the camera's result as the system hands it back. */
    private fun takePhoto(editor: PostOnWallFragment) {
        editor.requireView().findViewById<View>(R.id.addFromCamera).performClick()
        awaitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        textView(ShadowDialog.getLatestDialog().window!!.decorView, activity.getString(R.string.media_take_photo))!!.performClick()
        // The capture request the camera option started; its intent is needed to deliver the
        // result.
        val capture = shadowOf(activity).nextStartedActivityForResult
        // The path the editor gave the camera. A 64×64 PNG is written there because the result
        // handed back below carries no data, so the file must already hold a real image when the
        // editor reads it.
        val photo = File(editor.permissionRequester.currentPath()!!)
        photo.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null)
        // One item after a single photo; the gallery test then waits for two.
        awaitUntil { editor.mediaAdapter.items.size == 1 }
    }

    @Test
    fun `typing an at sign offers members and the chosen one is mentioned in the post`() {
        val editor = openEditor()
        editor.type("Hi @Ale")
        // The query "@Ale" must match exactly two members before the list is used.
        awaitUntil { find<UserSearchFragment>(activity.supportFragmentManager)?.adapter?.itemCount == 2 }
        val list = find<UserSearchFragment>(activity.supportFragmentManager)!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Measuring and laying out the list in a 1000×1000 box binds its rows, so their views can
        // be searched.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        // The member's name sits in a row whose parent view takes the click.
        textView(list, "Alex Rivers")!!.let { (it.parent as View).performClick() }
        awaitUntil { editor.mentions.isNotEmpty() }
        // The partial "@Ale" is replaced by the chosen member's full name and a trailing space.
        assertEquals("Hi @Alex Rivers ", editor.postMessageText.text.toString())

        activity.findViewById<View>(R.id.post_button).performClick()
        awaitUntil { backend.postEditor().posts().isNotEmpty() }

        val mention = backend.postEditor().posts().single().getAsJsonArray("mentions")[0].asJsonObject
        // The mention sent refers to the chosen member's id, 2.
        assertEquals(2, mention.get("user_id").asLong)
    }

    @Test
    fun `typing a hash sign offers hashtags and the chosen one is carried by the post`() {
        val editor = openEditor()
        editor.type("Hi #musi")
        // At least one hashtag must be offered; the first is chosen.
        awaitUntil { (find<HashtagSearchFragment>(activity.supportFragmentManager)?.adapter?.itemCount ?: 0) >= 1 }
        val list = find<HashtagSearchFragment>(activity.supportFragmentManager)!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The test waits for any change to the text, then checks that "#musi" became "#music"
        // followed by a space.
        awaitUntil { editor.postMessageText.text.toString() != "Hi #musi" }
        assertEquals("Hi #music ", editor.postMessageText.text.toString())

        activity.findViewById<View>(R.id.post_button).performClick()
        awaitUntil { backend.postEditor().posts().isNotEmpty() }

        // Hashtags are sent without the '#' sign.
        assertEquals("music", backend.postEditor().posts().single().getAsJsonArray("hashtags")[0].asJsonObject.get("text").asString)
    }

    @Test
    fun `a group picked in the editor gets the post on its wall`() {
        // The editor of a group's wall (Odins Crew), from the home tab's groups dashboard.
        awaitUntil { textView(activity.window.decorView, "Odins Crew")?.isShown == true }
        // The name's TextView may not take clicks itself; climbing parents to the first clickable
        // view reaches the group's row.
        var group = textView(activity.window.decorView, "Odins Crew")!!
        while (!group.isClickable) group = group.parent as View
        group.performClick()
        awaitUntil { activity.findViewById<View>(R.id.add_post_button)?.isShown == true }
        activity.findViewById<View>(R.id.add_post_button).performClick()
        awaitUntil { editor()?.view != null }
        val editor = editor()!!
        editor.type("Hello fans")
        editor.requireView().findViewById<View>(R.id.post_settings_button).performClick()
        // The post settings button starts a picker for a result; the test launches that picker
        // itself from the started intent.
        val started = shadowOf(activity).nextStartedActivityForResult
        // cover is set before the picker opens and cleared after its result is returned, around
        // the time the picker stands in front of the main screen.
        AppHost.cover(activity, true)
        val picker = AppHost.launch(started.intent)
        val list = picker.findViewById<RecyclerView>(R.id.recycler_view)
        // Measure and layout repeat every round, since the picker's rows may arrive after the
        // first layout.
        awaitUntil {
            list.measure(0, 0)
            list.layout(0, 0, 1000, 1000)
            textView(list, "Fan Club") != null
        }
        // The group's name sits two levels below the view that takes the click.
        textView(list, "Fan Club")!!.let { it.parent.parent as View }.performClick()
        AppHost.returnResult(picker, activity)
        // Back on the main screen, whose tabs' screens resume with it, the editor keeps its bar and its Post button.
        AppHost.cover(activity, false)
        awaitUntil { activity.findViewById<View>(R.id.post_button).isShown }

        postAndAwaitClose()

        // The post goes to the picked group's wall, "fan-club", not to the wall the editor was
        // opened from.
        assertEquals("fan-club", backend.postEditor().posts().single().get("wall").asString)
        // The wall shown took the editor's place: back returns to the group's wall.
        activity.onBackPressed()
        awaitUntil { textView(activity.window.decorView, "Odins Crew")?.isShown == true && editor() == null }
    }

    @Test
    fun `a GIF picked from the Giphy replacement is attached`() {
        val editor = openEditor()
        // The GIF button must start GiphyActivity for a result.
        editor.requireView().findViewById<View>(R.id.add_gif_button).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(GiphyActivity::class.java.name, started.intent.component?.className)

        // The picker is built and set up directly from the started intent; its result code and
        // intent are then forwarded to the main screen.
        val picker = Robolectric.buildActivity(GiphyActivity::class.java, started.intent).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.giphy_list)
        // Five or more results must be listed before the first is picked.
        awaitUntil { list.adapter!!.itemCount >= 5 }
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        awaitUntil { editor.mediaAdapter.items.isNotEmpty() }

        // single() and the cast require that the only attached item is a GiphyItem.
        val gif = editor.mediaAdapter.items.single() as ImagePreviewItem.GiphyItem
        assertEquals("gif-happy-dance", gif.giphyId)
        assertTrue(gif.url.startsWith(backend.url() + "giphy/media/"))

        // A GIF alone makes a post: the backend keeps it and the wall shows it.
        postAndAwaitClose()
        // The post has no text, so it is found by the GIF ids it carries.
        val post = backend.posts.posts.values.single { it.gifIds.isNotEmpty() }
        assertEquals(listOf("gif-happy-dance"), post.gifIds)
        val wall = find<AccountWallFragmentV2>(activity.supportFragmentManager)!!
        // The wall's view model updates asynchronously; the wait ends once its list holds a
        // WallItem with the post's id whose only media URL is the GIF file on the server.
        awaitUntil {
            wall.viewModel.postsSubVm.postItems.value.orEmpty().filterIsInstance<app.feed2.FeedItem.WallItem>()
                .firstOrNull { it.id == post.id.toString() }?.viewModel()?.post?.media?.singleOrNull()?.url == backend.url() + "giphy/media/gif-happy-dance.gif"
        }
    }
}
