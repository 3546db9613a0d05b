/*
 * Opens the support section from the menu tab and checks the web view it shows: the loaded URL
 * must end in "/faqs", and the extra headers must carry the session's secret id. The same headers
 * are then sent in a plain HTTP request to the server, and its answer must name the signed-in
 * user. This ties the headers the app sends to the page the user sees.
 */
package uk.co.valroro.domain.webview

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import host.AndroidKeyStoreStandIn
import host.AppHost
import java.net.HttpURLConnection
import java.net.URL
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
 * The menu's support section opens its page in the app's web view with the session's
 * headers, and the backend replacement serves that page for the signed-in user.
 */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest {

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
        // The launcher start shows the splash screen, and the activity it starts next is the main
        // screen.
        activity = AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!) as FragmentActivity
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Polls with 50 ms of main-looper time and 50 ms of real sleep per round for up to 20 000 ms,
     * then asserts once more.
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
     * Matches only shown TextViews, so a hidden label with the same text isn't returned.
     */
    private fun textView(root: View, text: String): TextView? = when {
        root is TextView && root.text.toString() == text && root.isShown -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { textView(root.getChildAt(it), text) }
        else -> null
    }

    /**
     * Depth-first over fragments and their child managers; returns null when no fragment of the
     * type is attached.
     */
    private fun <T> find(manager: FragmentManager, type: Class<T>): T? = manager.fragments.firstNotNullOfOrNull {
        if (type.isInstance(it)) type.cast(it) else find(it.childFragmentManager, type)
    }

    @Test
    fun `the support section opens its page with the session's headers`() {
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.menu).performClick()
        awaitUntil { textView(activity.window.decorView, "Support") != null }
        var section: View = textView(activity.window.decorView, "Support")!!
        // Climbs from the label to its first clickable ancestor, the section's row.
        while (!section.isClickable) section = section.parent as View
        section.performClick()

        awaitUntil { find(activity.supportFragmentManager, WebViewFragment::class.java)?.view != null }
        val webView = find(activity.supportFragmentManager, WebViewFragment::class.java)!!.requireView().findViewById<WebView>(R.id.webView)
        // The shadow records the last loadUrl call and the extra headers passed with it.
        val url = shadowOf(webView).lastLoadedUrl
        val headers = shadowOf(webView).lastAdditionalHttpHeaders
        // The URL doubles as the failure message, so a wrong address shows in the report.
        assertTrue(url, url.endsWith("/faqs"))
        assertEquals(backend.store().seedSession().secretId, headers["X-Secret-Id"])

        // The page the web view asks for, as the backend replacement serves it with those headers.
        val connection = URL(backend.url() + "faqs").openConnection() as HttpURLConnection
        // Every header the web view was given is set on the request, so the server sees what the
        // web view would send.
        headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
        val page = connection.inputStream.reader().readText()
        // The page must greet the seeded user by display name.
        assertTrue(page, page.contains("Signed in as " + backend.store().seedUser().displayName))
    }
}
