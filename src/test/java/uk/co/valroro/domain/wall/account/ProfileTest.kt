/*
 * Drives the app under Robolectric against a BackendServer started for each test, and checks the
 * backend's recorded state after each UI action on profiles and the invite screen. startApp
 * installs the key store, clears stored tokens, starts the backend, logs in the seed session and
 * launches the app, keeping the next launched activity as the FragmentActivity the helpers search.
 * awaitUntil is the only wait: it advances the main looper and polls a condition, so backend calls
 * made off the main thread can land. fragments and textView walk the fragment and view trees to
 * find screens by type and visible text, and openProfile combines them to reach another user's
 * wall.
 */
package uk.co.valroro.domain.wall.account

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.media.NavigationHandler
import app.picker.PickRequestCode
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import host.AndroidKeyStoreStandIn
import host.AppHost
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import uk.co.valroro.domain.invite.InviteFragment
import uk.co.valroro.odins.R

/**
 * People, as a user reaches them from the main screen: the own profile (profile tab) and its avatar,
 * another user's profile (follow, unfriend, block, report, friend requests) and the invite screen
 * (menu tab), against the backend replacement's PeopleRoutes.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    /**
     * Started fresh in startApp and stopped in stopBackend; the tests read its people, posts,
     * messaging and s3 state to check what the UI did.
     */
    private lateinit var backend: BackendServer
    private lateinit var activity: FragmentActivity
    /**
     * A getter, so every read asks Robolectric for the current test's application instead of
     * keeping one instance across tests.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    companion object {
        // Starts and at once stops one backend before any test runs, ahead of the per-test
        // backends that startApp starts.
        @BeforeClass
        @JvmStatic
        fun pointTheAppAtTheBackend() = BackendServer.startForApp().stop()
    }

    @Before
    fun startApp() {
        // The key store is installed before the token store is used, and the stored tokens are
        // cleared so no session from an earlier test carries into this one.
        AndroidKeyStoreStandIn.install()
        AppHost.component(app).tokenStore().clear()
        backend = BackendServer.startForApp()
        // Logging in with the seed session before launch makes the app start signed in as the seed
        // user, whom the tests compare against.
        AppHost.logIn(app, backend.store().seedSession())
        // The launcher activity is started first. The activity it opens next, waited for up to 20
        // seconds, is the one the tests drive, and the cast fails if it is not a FragmentActivity.
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        activity = AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!) as FragmentActivity
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Polls for up to 20 seconds. Each round advances the main looper by 50 ms, checks the
     * condition, then sleeps 50 ms in real time so that background work such as backend calls can
     * progress. After the deadline the condition is checked once more, and a false result fails
     * with "timed out".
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
     * Depth-first, each parent before its children, across every nested child fragment manager, so
     * lastOrNull on this list takes the last match in that order.
     */
    private fun fragments(manager: FragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /**
     * Returns the first shown TextView whose text equals text exactly, searching children in index
     * order. Views that are not shown are skipped, so a hidden copy of the text does not count.
     */
    private fun textView(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text && root.isShown -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { textView(root.getChildAt(it), text) }
        else -> null
    }

    private fun user(name: String) = backend.people.userNamed(name)

    /** Another user's profile, as a post's author, a member or a request opens it; its view once the header shows. */
    private fun openProfile(name: String): View {
        // The app navigates in the selected tab's host (findNavController2), once the tab switch has run.
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.menu).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Opens the profile by user id rather than through a post or a member row.
        NavigationHandler.create(activity).startFriendAccountActivity(user(name).id)
        var view: View? = null
        awaitUntil {
            // Re-read on each poll, taking the last wall that has a view in the depth-first order,
            // until that wall shows the name.
            view = fragments(activity.supportFragmentManager).lastOrNull { it is AccountWallFragmentV2 && it.view != null }?.view
            view?.let { textView(it, name) } != null
        }
        // Non-null here because awaitUntil returns only once view is set and shows the name; on a
        // timeout its assertion fails first.
        return view!!
    }

    private fun View.tap(id: Int) = findViewById<View>(id).performClick()

    /**
     * Checks VISIBLE on the view itself only, so a hidden parent would still satisfy it, unlike
     * the isShown checks elsewhere.
     */
    private fun View.awaitShown(id: Int) = awaitUntil { findViewById<View>(id).visibility == View.VISIBLE }

    /** The profile's three dots menu, and one of its items. */
    private fun View.menuItem(id: Int) {
        // The item is looked up in the application's latest popup window, so the tap has to open
        // the popup before the lookup.
        tap(R.id.threeDotsButton)
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(id).performClick()
    }

    @Test
    fun `the profile tab shows the account and its badges, and a new avatar goes up to S3 and onto the account`() {
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.profile).performClick()
        awaitUntil { textView(activity.window.decorView, "Founding member") != null }
        assertNotNull(textView(activity.window.decorView, "Sam Fan"))

        val wall = fragments(activity.supportFragmentManager).first { it is AccountWallFragmentV2 }
        // The header counts the user's own posts, and one's own profile offers no Follow.
        val posts = backend.posts.posts.values.count { it.authorId == backend.store().seedUser().id }
        awaitUntil { wall.requireView().findViewById<TextView>(R.id.postsCount).text.toString() == posts.toString() }
        // Guards against the count check passing with no posts at all.
        assertTrue(posts > 0)
        assertFalse(wall.requireView().findViewById<View>(R.id.followButton).isShown)
        val picked = File(app.cacheDir, "avatar.png")
        // A 32×32 ARGB bitmap written as PNG gives the picker a real image file to return.
        picked.outputStream().use { Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The system's picker answers with a media store image.
        val image = android.net.Uri.parse("content://media/external/images/media/1")
        // The content URI resolves to the bytes of that file, so the app reads the picked image
        // through the content resolver.
        shadowOf(app.contentResolver).registerInputStream(image, picked.inputStream())
        // Delivers the picker result straight to the wall, with CHANGE_AVATAR's ordinal as the
        // request code.
        wall.onActivityResult(PickRequestCode.CHANGE_AVATAR.ordinal, Activity.RESULT_OK, Intent().setData(image))

        awaitUntil { backend.store().seedUser().avatar != null }
        val avatar = backend.store().seedUser().avatar.toString()
        // The avatar is searched as JSON text for base_url. The part after "/s3/" is the key in
        // the S3 store, e.g. ".../s3/avatars/a.png" gives "avatars/a.png".
        val url = Regex("\"base_url\":\"([^\"]+)\"").find(avatar)!!.groupValues[1]
        assertTrue(backend.s3().`object`(url.substringAfter("/s3/"))!!.isNotEmpty())
    }

    @Test
    fun `a friend is followed, unfriended and blocked from their profile`() {
        val sam = backend.store().seedUser()
        val jordan = user("Jordan Park")
        val profile = openProfile("Jordan Park")

        profile.tap(R.id.followButton)
        awaitUntil { backend.people.isFollowing(sam.id, jordan.id) }

        // After unfriending, the profile's reportButton becomes visible; it is the button that
        // sends a friend request in the request test.
        profile.menuItem(R.id.btn_ignore)
        awaitUntil { !backend.people.isFriend(sam.id, jordan.id) }
        profile.awaitShown(R.id.reportButton)

        profile.menuItem(R.id.btn_block)
        awaitUntil { backend.people.ignored[sam.id]?.contains(jordan.id) == true }
        // Blocking also ends following; this is checked once the block is recorded.
        assertFalse(backend.people.isFollowing(sam.id, jordan.id))
    }

    @Test
    fun `a member who is no friend but takes friend requests is messaged from their profile`() {
        val sam = backend.store().seedUser()
        val casey = user("Casey Moore")
        val profile = openProfile("Casey Moore")
        profile.awaitShown(R.id.sendMessageButton)
        profile.tap(R.id.sendMessageButton)
        // Passes once the seed user's inbox holds a conversation whose members are exactly these
        // two users.
        awaitUntil { backend.messaging.inboxOf(sam).any { it.members.keys == setOf(sam.id, casey.id) } }
    }

    @Test
    fun `a user is reported once, a second report is refused`() {
        val profile = openProfile("Jordan Park")
        // The same report flow runs twice, and only the first report may be stored.
        repeat(2) {
            profile.menuItem(R.id.btn_report)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // The reason goes into android.R.id.edit when the dialog has one, otherwise into the
            // first EditText in the dialog's view tree.
            dialog.findViewById<EditText>(android.R.id.edit)?.setText("spam")
                ?: (dialog.window!!.decorView as ViewGroup).let { root -> findEditText(root)!!.setText("spam") }
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // One second of looper time lets the submission and the dialog dismissal run before
            // the next round opens the menu.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        awaitUntil { backend.people.reports.size == 1 }
        // Another half second gives a second report time to arrive, so single() would fail if it
        // were stored too.
        Thread.sleep(500)
        assertEquals("spam", backend.people.reports.single().reason)
    }

    /**
     * Depth-first: returns the first EditText in child order, or null.
     */
    private fun findEditText(root: View): EditText? = when (root) {
        is EditText -> root
        is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { findEditText(root.getChildAt(it)) }
        else -> null
    }

    @Test
    fun `friend requests are sent, cancelled, accepted and ignored from profiles`() {
        val sam = backend.store().seedUser()
        val casey = user("Casey Moore")
        val caseyProfile = openProfile("Casey Moore")
        // On these profiles, reportButton, ignoreButton, blockButton and inviteButton send,
        // cancel, accept and ignore requests, as the backend state awaited after each tap shows.
        caseyProfile.tap(R.id.reportButton)
        awaitUntil { backend.people.requests.any { it.senderId == sam.id && it.receiverId == casey.id && it.state == "pending" } }
        caseyProfile.awaitShown(R.id.ignoreButton)
        caseyProfile.tap(R.id.ignoreButton)
        awaitUntil { backend.people.requests.any { it.receiverId == casey.id && it.state == "cancelled" } }

        val riley = user("Riley Quinn")
        openProfile("Riley Quinn").apply { awaitShown(R.id.blockButton) }.tap(R.id.blockButton)
        awaitUntil { backend.people.isFriend(sam.id, riley.id) }

        // A request from Casey to the seed user is created directly in the backend before the
        // profile is reopened, so that profile offers the incoming-request actions.
        backend.people.requestFriendship(casey, sam)
        openProfile("Casey Moore").apply { awaitShown(R.id.inviteButton) }.tap(R.id.inviteButton)
        awaitUntil { backend.people.requests.any { it.senderId == casey.id && it.state == "ignored" } }
        assertFalse(backend.people.isFriend(sam.id, casey.id))
    }

    @Test
    fun `the menu's invite screen shows the referral link and shares it`() {
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.menu).performClick()
        awaitUntil { activity.findViewById<View>(R.id.invite_button)?.isShown == true }
        activity.findViewById<View>(R.id.invite_button).performClick()
        awaitUntil { fragments(activity.supportFragmentManager).any { it is InviteFragment && it.view != null } }
        val link = activity.findViewById<EditText>(R.id.invite_link)
        awaitUntil { link.text.startsWith(backend.url() + "invite/") }

        activity.findViewById<View>(R.id.share_button).performClick()
        awaitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // The started activity wraps the share intent in EXTRA_INTENT, as a chooser does; its text
        // must contain the link shown on screen.
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains(link.text.toString()))
    }
}
