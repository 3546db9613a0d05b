/*
 * Sets colours in the backend's configuration before the main screen starts and checks where they
 * end up: the window's navigation bar and a list's overscroll glow. mainScreen and awaitTrue come
 * from NotificationCentreTest's companion. Each test first logs a seeded session into a fresh
 * backend.
 */
package ui.theme

import android.graphics.Color
import android.widget.EdgeEffect
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import host.AndroidKeyStoreStandIn
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uk.co.valroro.domain.notificationcentre.NotificationCentreTest.Companion.awaitTrue
import uk.co.valroro.domain.notificationcentre.NotificationCentreTest.Companion.mainScreen
import uk.co.valroro.odins.R

/**
 * Theming: the configuration's colours reach the screens, through the code that reads
 * them and through the inflation pipeline that the application installs.
 */
@RunWith(RobolectricTestRunner::class)
class ThemingTest {

    private lateinit var backend: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        AndroidKeyStoreStandIn.install()
        AppHost.component(app).tokenStore().clear()
        backend = BackendServer.startForApp()
        AppHost.logIn(app, backend.store().seedSession())
    }

    @After
    fun stopBackend() = backend.stop()

    companion object {
        @BeforeClass
        @JvmStatic
        fun pointTheAppAtTheBackend() = BackendServer.startForApp().stop()
    }

    @Test
    fun `the configured colours reach the main screen's bars and its lists' edge glow`() {
        // The colours are set before mainScreen runs, so the app's first read of the configuration
        // already has them.
        backend.store().config.colors["top_bar_background"] = "#123456"
        backend.store().config.colors["post_tint"] = "#00AA55"
        val main = mainScreen()

        // The tab's screen colours the navigation bar with the configured top bar colour.
        assertTrue(awaitTrue { main.window.navigationBarColor == Color.parseColor("#123456") })

        // The menu's list was inflated through the theme's interceptors: its glow has the post tint.
        main.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.menu
        // The menu's list exists only after the tab switch has run, so the test waits for it.
        assertTrue(awaitTrue { main.findViewById<RecyclerView>(R.id.nav_listview) != null })
        val list = main.findViewById<RecyclerView>(R.id.nav_listview)
        // createEdgeEffect is protected, so reflection opens it to build the glow that the list's
        // factory would produce.
        val create = RecyclerView.EdgeEffectFactory::class.java
            .getDeclaredMethod("createEdgeEffect", RecyclerView::class.java, Int::class.java).apply { isAccessible = true }
        // DIRECTION_TOP asks for the glow drawn when the list is pulled past its top; its colour
        // must equal the configured post tint.
        val glow = create.invoke(list.edgeEffectFactory, list, RecyclerView.EdgeEffectFactory.DIRECTION_TOP) as EdgeEffect
        assertEquals(Color.parseColor("#00AA55"), glow.color)
    }
}
