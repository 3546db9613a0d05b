/*
 * Drives the messages tab through the running app under Robolectric and checks the results both in
 * the views and in the backend's stored conversations, requests and friendships. Each test starts
 * from a fresh backend, a cleared token store and a login with the seeded session, then launches
 * the launcher activity and the activity it starts. The helpers poll instead of sleeping for a
 * fixed time: awaitUntil runs the main looper and waits in real time, find walks nested fragment
 * managers, and texts flattens a view tree into its strings. The inbox and chat tests reach their
 * screens only through clicks, so openInbox and openChatWith are the usual entry points.
 */
package uk.co.valroro.domain.messages

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.ui.LambdaViewModelFactory
import app.ui2.EndlessListAdapter
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import host.AndroidKeyStoreStandIn
import host.AppHost
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import uk.co.valroro.odins.R

/**
 * The messages tab as a user reaches it from the app's start: the inbox, starting a
 * conversation, the chat, against the backend replacement's MessagingRoutes.
 */
@RunWith(RobolectricTestRunner::class)
class MessagingTest {

    private lateinit var backend: BackendServer
    /**
     * The activity started by the launcher activity. All view lookups and fragment searches start
     * from it.
     */
    private lateinit var activity: FragmentActivity
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs once before the class. It starts a server and stops it at once, so whatever setup
     * startForApp performs is done before the first test's application exists.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun pointTheAppAtTheBackend() = BackendServer.startForApp().stop()
    }

    /**
     * The keystore replacement is installed before any call into the token store. The store is
     * cleared so that no session carries over from an earlier test, and the login happens before
     * launch so the app opens logged in.
     */
    @Before
    fun startApp() {
        AndroidKeyStoreStandIn.install()
        AppHost.component(app).tokenStore().clear()
        backend = BackendServer.startForApp()
        AppHost.logIn(app, backend.store().seedSession())
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // awaitNextActivity waits up to 20 s for the activity the launcher starts. The cast fails
        // with ClassCastException if that activity is not a FragmentActivity.
        activity = AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!) as FragmentActivity
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Polls for up to 20 s. Each pass runs the main-looper tasks due in the next 50 ms of
     * Robolectric time, checks the condition, then sleeps 50 ms of real time so that server
     * replies on other threads can post their results.
     */
    private fun awaitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(50)
        }
        // After the deadline the condition is checked one more time, so a result that arrives on
        // the last pass still passes; otherwise the test fails with "timed out".
        assertTrue("timed out", condition())
    }

    /**
     * Depth-first search. A fragment of the type is returned only while resumed; otherwise the
     * search continues into that fragment's children. Because of this, inbox() is null while a
     * chat covers the inbox, which the leave test relies on.
     */
    private fun <T> find(manager: FragmentManager, type: Class<T>): T? = manager.fragments.firstNotNullOfOrNull {
        if (type.isInstance(it) && it.isResumed) type.cast(it) else find(it.childFragmentManager, type)
    }

    /**
     * Collects the text of every TextView under root, hidden ones and EditText contents included.
     * Returns an empty list for null, so it can be given a recyclerView that does not exist yet.
     */
    private fun texts(root: View?): List<String> = when (root) {
        is TextView -> listOf(root.text.toString())
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    private fun inbox(): ConversationsFragment? = find(activity.supportFragmentManager, ConversationsFragment::class.java)

    /**
     * Waits for the seeded request's sender name to appear, which shows that the inbox's first
     * load has been bound to the list.
     */
    private fun openInbox(): ConversationsFragment {
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.messages).performClick()
        awaitUntil { inbox()?.recyclerView?.let { texts(it).contains("Riley Quinn") } == true }
        return inbox()!!
    }

    /**
     * Throws if the list is missing or its adapter is not an EndlessListAdapter.
     */
    private fun ConversationsFragment.items() = (recyclerView!!.adapter as EndlessListAdapter).items

    @Test
    fun `the inbox shows the pending request and the conversations, and pages`() {
        val sam = backend.store().seedUser()
        val alex = backend.messaging.alex
        // 10 conversations newer than the seeded two: one page holds 10, so the seeded two come with the next page.
        repeat(10) { backend.messaging.post(backend.messaging.create(sam, listOf(alex.id)), alex, "Hi $it") }
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.messages).performClick()
        // Ten new conversations fill the first page, and the count of 11 is one item more than
        // those ten. The second page then adds the two seeded conversations, which gives the 13
        // awaited below.
        awaitUntil { inbox()?.let { it.view != null && it.items().size == 11 } == true }
        val inbox = inbox()!!
        assertTrue(texts(inbox.recyclerView).contains("Riley Quinn"))
        // A reload (the messages' notification) may be under way: the user scrolls down again until the next page shows.
        awaitUntil { inbox.onLoadMore(); inbox.items().size == 13 }
    }

    private fun chat(): ChatFragment2? = find(activity.supportFragmentManager, ChatFragment2::class.java)

    /** The first view under root whose texts hold this text, searched from the given view's children. */
    private fun rowWith(list: ViewGroup, text: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { texts(it).contains(text) }

    /**
     * The row is searched again before the click because rebinding may replace the child views.
     * Only rows that are currently laid out are found.
     */
    private fun openChatWith(name: String): ChatFragment2 {
        val inbox = openInbox()
        awaitUntil { rowWith(inbox.recyclerView!!, name) != null }
        rowWith(inbox.recyclerView!!, name)!!.performClick()
        awaitUntil { chat()?.view != null }
        return chat()!!
    }

    /**
     * Sets the text and clicks send, without waiting. Callers wait for the outcome themselves.
     */
    private fun ChatFragment2.send(text: String) {
        requireView().findViewById<TextView>(R.id.fm_chat_content).text = text
        requireView().findViewById<View>(R.id.btn_send_container).performClick()
    }

    @Test
    fun `a chat shows the messages, marks them read, sends one and gets another member's in real time`() {
        val sam = backend.store().seedUser()
        // The seeded one-to-one conversation. It is read live from the backend, so its messages
        // list grows as the app posts.
        val withAlex = backend.messaging.inboxOf(sam).first { it.members.size == 2 }
        val chat = openChatWith("Alex Rivers")
        awaitUntil { texts(chat.recyclerView).contains("Yes! Front row this time") }
        // Opening the chat marks its messages read, and the backend's unread count for the user
        // drops to 0.
        awaitUntil { backend.messaging.unreadCount(sam.id) == 0 }

        chat.send("See you there")
        awaitUntil { withAlex.messages.last().content == "See you there" }
        assertEquals(sam.id, withAlex.messages.last().authorId)

        // Waits for the app to subscribe to the user's updates channel before Alex posts, so the
        // message is not published before anyone is listening.
        awaitUntil { backend.pubnub.hasSubscriber(backend.platform.updatesChannel(sam)) }
        backend.messaging.post(withAlex, backend.messaging.alex, "Bring earplugs")
        awaitUntil { texts(chat.recyclerView).contains("Bring earplugs") }
        // The open chat marks the newest message read (the list runs newest first, shown from the bottom).
        awaitUntil { backend.messaging.unreadCount(sam.id) == 0 }
    }

    @Test
    fun `an empty message is not sent and a failed send shows an error`() {
        val sam = backend.store().seedUser()
        val withAlex = backend.messaging.inboxOf(sam).first { it.members.size == 2 }
        val chat = openChatWith("Alex Rivers")
        chat.send("")
        // The send button is disabled while the field is empty, even though send() clicked it.
        assertFalse(chat.requireView().findViewById<View>(R.id.btn_send_container).isEnabled)
        backend.store().setFailing(true)
        chat.send("Lost words")
        // The error string is searched across the whole window, not just the chat fragment.
        awaitUntil { texts(activity.window.decorView).contains(app.getString(R.string.fm_cant_send_message)) }
        backend.store().setFailing(false)
        // The seeded conversation still holds 2 messages, so neither the empty send nor the failed
        // one added a message.
        assertEquals(2, withAlex.messages.size)
        // The typed message stays, to be sent again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("Lost words", chat.requireView().findViewById<TextView>(R.id.fm_chat_content).text.toString())
    }

    @Test
    fun `leaving a party conversation takes the user out of it`() {
        val sam = backend.store().seedUser()
        val party = backend.messaging.inboxOf(sam).first { it.members.size == 3 }
        val chat = openChatWith("Alex Rivers, Morgan Lee")
        awaitUntil { activity.findViewById<View>(R.id.three_dots_user_profile).isShown }
        activity.findViewById<View>(R.id.three_dots_user_profile).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The three-dot menu is a PopupWindow, which Robolectric's shadow application records. Its
        // content is then measured and laid out before its item is clicked.
        val menu = shadowOf(app).latestPopupWindow.contentView
        menu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        menu.layout(0, 0, menu.measuredWidth, menu.measuredHeight)
        textView(menu, app.getString(R.string.exit_conversation))!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        textView(dialog.window!!.decorView, app.getString(R.string.exit_conversation_dialog_action))!!.performClick()
        // The backend's member map loses the user; the app then returns to the inbox with no chat
        // open.
        awaitUntil { !party.members.containsKey(sam.id) }
        awaitUntil { inbox() != null && chat() == null }
    }

    /**
     * First TextView, depth-first, whose text equals the given text exactly. Unlike WallFeedTest's
     * version, it does not check whether the view is shown.
     */
    private fun textView(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { textView(root.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun `accepting a request row makes the friendship and opens a chat with its sender`() {
        val sam = backend.store().seedUser()
        // single() fails unless exactly one request is seeded.
        val riley = backend.people.requests.single().senderId
        val inbox = openInbox()
        rowWith(inbox.recyclerView!!, "Riley Quinn")!!.findViewById<View>(R.id.btn_accept).performClick()
        awaitUntil { chat()?.view != null }
        val withRiley = backend.messaging.inboxOf(sam).single { it.members.containsKey(riley) }
        // The chat opened is the new conversation, identified by the fragment's "ID" argument.
        assertEquals(withRiley.id, chat()!!.requireArguments().getLong("ID"))
        assertEquals(listOf("accepted"), backend.people.requests.map { it.state })
        assertTrue(backend.people.friends.getValue(sam.id).contains(riley))
    }

    @Test
    fun `ignoring a request row drops the request`() {
        val inbox = openInbox()
        rowWith(inbox.recyclerView!!, "Riley Quinn")!!.findViewById<View>(R.id.btn_ignore).performClick()
        awaitUntil { rowWith(inbox.recyclerView!!, "Riley Quinn") == null }
        assertEquals(listOf("ignored"), backend.people.requests.map { it.state })
    }

    @Test
    fun `starting a conversation with a friend reopens their one-to-one conversation`() {
        val sam = backend.store().seedUser()
        val jordan = backend.people.friends.getValue(sam.id).single()
        // A one-to-one conversation with the only friend exists before the app loads, so the
        // create screen must reopen it rather than make a second one.
        val existing = backend.messaging.create(sam, listOf(jordan))
        val inbox = openInbox()
        // The button opens the new-conversation screen once the friends have loaded (the tutorial before).
        val messages = ViewModelProvider(inbox, LambdaViewModelFactory(inbox.viewModelProvider::get))[ViewModelMessages::class.java]
        awaitUntil { messages.friends.value?.items?.isNotEmpty() == true }
        activity.findViewById<View>(R.id.floating_button).performClick()
        awaitUntil { find(activity.supportFragmentManager, ConversationCreateFragment::class.java)?.view != null }
        val create = find(activity.supportFragmentManager, ConversationCreateFragment::class.java)!!
        awaitUntil { rowWith(create.recyclerView!!, "Jordan Park") != null }
        rowWith(create.recyclerView!!, "Jordan Park")!!.performClick()
        activity.findViewById<View>(R.id.next_button).performClick()
        awaitUntil { chat()?.view != null }
        assertEquals(existing.id, chat()!!.requireArguments().getLong("ID"))
        // Exactly one conversation contains Jordan, so no duplicate was created.
        assertEquals(1, backend.messaging.inboxOf(sam).count { it.members.containsKey(jordan) })
    }
}
