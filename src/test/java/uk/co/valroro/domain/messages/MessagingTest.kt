package uk.co.valroro.domain.messages

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.ui2.EndlessListAdapter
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
 * The messages tab as a user reaches it from the app's start: the inbox (job 44), starting a
 * conversation (job 45), the chat (job 46), against the backend replacement's MessagingRoutes.
 */
@RunWith(RobolectricTestRunner::class)
class MessagingTest {

    private lateinit var backend: BackendServer
    private lateinit var activity: FragmentActivity
    private val app get() = RuntimeEnvironment.getApplication()

    companion object {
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

    private fun awaitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(50)
        }
        assertTrue("timed out", condition())
    }

    private fun <T> find(manager: FragmentManager, type: Class<T>): T? = manager.fragments.firstNotNullOfOrNull {
        if (type.isInstance(it) && it.isResumed) type.cast(it) else find(it.childFragmentManager, type)
    }

    private fun texts(root: View?): List<String> = when (root) {
        is TextView -> listOf(root.text.toString())
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    private fun inbox(): ConversationsFragment? = find(activity.supportFragmentManager, ConversationsFragment::class.java)

    private fun openInbox(): ConversationsFragment {
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.messages).performClick()
        awaitUntil { inbox()?.recyclerView?.let { texts(it).contains("Chris Vale") } == true }
        return inbox()!!
    }

    private fun ConversationsFragment.items() = (recyclerView!!.adapter as EndlessListAdapter).items

    @Test
    fun `the inbox shows the pending request and the conversations, and pages`() {
        val sam = backend.store().seedUser()
        val alex = backend.messaging.alex
        // 10 conversations newer than the seeded two: one page holds 10, so the seeded two come with the next page.
        repeat(10) { backend.messaging.post(backend.messaging.create(sam, listOf(alex.id)), alex, "Hi $it") }
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.messages).performClick()
        awaitUntil { inbox()?.let { it.view != null && it.items().size == 11 } == true }
        val inbox = inbox()!!
        assertTrue(texts(inbox.recyclerView).contains("Chris Vale"))
        inbox.onLoadMore()
        awaitUntil { inbox.items().size == 13 }
    }
}
