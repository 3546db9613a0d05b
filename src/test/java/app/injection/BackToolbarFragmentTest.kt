/*
 * Checks that a logged-in user who is blocked by a required premium purchase can reach account
 * deletion from the paywall. Setup marks premium as required on the backend and logs in before any
 * launch, so the first activity after the launcher is the paywall. await idles the main looper
 * each round and returns the first non-null value, or null after 20 s.
 */
package app.injection

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import backend.BackendServer
import host.AndroidKeyStoreStandIn
import host.AppHost
import org.junit.After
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
 * The paywall a premium app blocks a user with offers the account's deletion: its button opens the
 * delete account screen (BackToolbarFragment, injected through its Hilt base HiltFragment).
 */
@RunWith(RobolectricTestRunner::class)
class BackToolbarFragmentTest {

    private lateinit var backend: BackendServer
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
        backend.store().setPremiumRequired(true)
        AppHost.logIn(app, backend.store().seedSession())
    }

    @After
    fun stopBackend() = backend.stop()

    private fun <T> await(value: () -> T?): T? {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(50)
        }
        return value()
    }

    @Test
    fun `the paywall's delete account opens the delete account screen`() {
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val paywall = AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!) as FragmentActivity
        // The button is clicked only once it is shown; if it never shows, !! fails the test.
        await { paywall.findViewById<View>(R.id.deleteAccount).takeIf { it.isShown } }!!.performClick()

        val screen = await {
            // A fragment counts only once its delete button is shown, so one whose view isn't
            // ready yet is not taken.
            paywall.supportFragmentManager.fragments.filterIsInstance<BackToolbarFragment>().firstOrNull()
                ?.takeIf { it.view?.findViewById<View>(R.id.deleteMyAccount)?.isShown == true }
        }
        // Checks both that the screen was found and that its app bar is on screen.
        assertTrue(screen != null && screen.requireView().findViewById<View>(R.id.appBar).isShown)
    }
}
