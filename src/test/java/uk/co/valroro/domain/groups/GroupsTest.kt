package uk.co.valroro.domain.groups

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.groups.GroupMappers
import backend.BackendServer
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
import uk.co.valroro.disciple.core.service.groups.dto.GroupDto
import uk.co.valroro.domain.wall.WallFragmentV2

/**
 * Groups and members as the user reaches them from the main screen (its home tab is the groups
 * dashboard), against the backend replacement's groups.
 */
@RunWith(RobolectricTestRunner::class)
class GroupsTest {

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
        if (type.isInstance(it)) type.cast(it) else find(it.childFragmentManager, type)
    }

    private fun textView(root: View?, text: String): View? = when {
        root == null || !root.isShown -> null
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { textView(root.getChildAt(it), text) }
        else -> null
    }

    private fun <T : Fragment> shown(type: Class<T>, text: String): T {
        awaitUntil { textView(find(activity.supportFragmentManager, type)?.view, text) != null }
        return find(activity.supportFragmentManager, type)!!
    }

    private fun tap(fragment: Fragment, text: String) {
        var view = textView(fragment.view, text)!!
        while (!view.isClickable) view = view.parent as View
        view.performClick()
    }

    @Test
    fun `the dashboard shows the visible groups and a group opens its wall`() {
        val dashboard = shown(GroupsFragment::class.java, "Travelling Fans")
        listOf("Odins Crew", "Fan Club", "Backstage").forEach { assertTrue(it, textView(dashboard.view, it) != null) }
        // A secret group the user is not a member of stays hidden.
        assertNull(textView(dashboard.view, "Tour Crew"))

        tap(dashboard, "Odins Crew")

        shown(WallFragmentV2::class.java, "Who is coming to the Oslo show?")
    }

    @Test
    fun `a mapped group keeps its key as its id and has no feed of its own`() {
        val group = GroupMappers.toGroup(GroupDto(key = "odins-crew", name = "Odins Crew"))
        assertEquals("odins-crew", group.id)
        assertEquals("-1", group.feedId)
    }
}
