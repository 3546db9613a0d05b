package uk.co.valroro.domain.settings

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.preference.Preference
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import host.AndroidKeyStoreStandIn
import host.AppHost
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
import uk.co.valroro.activity.StartupActivity
import uk.co.valroro.odins.R

/**
 * The account settings as a user reaches them: the profile tab's settings button, then the
 * settings screen (UserSettingsFragment2) and what its rows open, against the backend replacement.
 */
@RunWith(RobolectricTestRunner::class)
class AccountSettingsTest {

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

    private inline fun <reified T : Fragment> find(): T? = find(activity.supportFragmentManager, T::class.java)

    private fun <T> find(manager: FragmentManager, type: Class<T>): T? = manager.fragments.firstNotNullOfOrNull {
        if (type.isInstance(it)) type.cast(it) else find(it.childFragmentManager, type)
    }

    /** The profile tab, its settings button, and the settings screen with its rows laid out. */
    private fun openSettings(): UserSettingsFragment2 {
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.profile).performClick()
        awaitUntil { activity.findViewById<View>(R.id.settings_button)?.isShown == true }
        activity.findViewById<View>(R.id.settings_button).performClick()
        awaitUntil { find<UserSettingsFragment2>()?.view != null }
        return find()!!
    }

    /** Taps the settings row with this title (its key), as the list's click on the row does. */
    private fun UserSettingsFragment2.tapRow(title: String) = findPreference<Preference>(title)!!.performClick()

    @Test
    fun `log out ends the session on the backend, clears the token and goes back to the start`() {
        val session = backend.store().seedSession()
        openSettings().tapRow("Log out")
        val next = AppHost.awaitNextActivity(app, 20_000)!!
        assertEquals(StartupActivity.EntryPoint::class.java.name, next.component!!.className)
        assertFalse(backend.store().isLive(session))
        assertNull(AppHost.component(app).tokenStore().load())
    }
}
