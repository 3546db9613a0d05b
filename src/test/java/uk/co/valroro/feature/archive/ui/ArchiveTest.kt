/*
 * Drives the menu tab's archive screens under Robolectric against a BackendServer started for each
 * test, on a w400dp-h2400dp screen. Setup mirrors the other UI tests: key store installed, tokens
 * cleared, backend started, seed session logged in, app launched and its next activity kept.
 * openFolder clicks the menu tab and the Archive entry, then waits with screenShowing for text
 * inside the ArchiveFolderFragment. row climbs from a text to its list item so the item's buttons
 * can be used, and asSeedUser makes raw HTTP calls with the seed session's headers to check what
 * the backend allows.
 */
package uk.co.valroro.feature.archive.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import host.AndroidKeyStoreStandIn
import host.AppHost
import host.AppServiceHost
import host.PlayStoreBillingStandIn
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.net.HttpURLConnection
import java.net.URL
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
import org.robolectric.annotation.Config
import app.ui.serverEndpoint
import archive.ui.BuyArchiveDialogFragment
import redirect.RedirectResolver
import uk.co.valroro.odins.R

/**
 * The menu tab's archive section, its folders and files from the backend replacement, a
 * document downloaded to the device and opened by intent, an audio file played; an empty folder; a paid folder the user
 * does not own, which offers its product instead of opening, its files refused by the backend until
 * the product is bought.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class ArchiveTest {

    /**
     * Started per test in startApp and stopped in stopBackend. The tests also call its HTTP routes
     * directly through asSeedUser.
     */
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

    /**
     * Same wait as in the other UI tests: up to 20 seconds of 50 ms looper steps and 50 ms real
     * sleeps, then a final check that fails with "timed out".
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

    private fun textView(root: View, text: String): TextView? = when {
        root is TextView && root.text.toString() == text && root.isShown -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { textView(root.getChildAt(it), text) }
        else -> null
    }

    /**
     * Depth-first: a fragment's whole child subtree is searched before its next sibling, and the
     * first instance of type is returned, or null.
     */
    private fun <T> find(manager: FragmentManager, type: Class<T>): T? = manager.fragments.firstNotNullOfOrNull {
        if (type.isInstance(it)) type.cast(it) else find(it.childFragmentManager, type)
    }

    /** The shown archive screen, once it shows this text. */
    private fun screenShowing(text: String): View {
        // Only text inside the folder fragment's own view counts, so the same text elsewhere, such
        // as in the menu, does not end the wait.
        awaitUntil { find(activity.supportFragmentManager, ArchiveFolderFragment::class.java)?.view?.let { textView(it, text) } != null }
        return find(activity.supportFragmentManager, ArchiveFolderFragment::class.java)!!.requireView()
    }

    /** The menu tab, its Archive section, then the folder with this name. */
    private fun openFolder(name: String, shows: String): View {
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.menu).performClick()
        awaitUntil { textView(activity.window.decorView, "Archive") != null }
        // Clicks the label's parent, and the label itself as well when the label is not clickable.
        textView(activity.window.decorView, "Archive")!!.let { (it.parent as View).performClick(); if (!it.isClickable) it.performClick() }
        // Waits until the list shows name, opens that row, then waits for the folder's content to
        // show the text shows.
        row(screenShowing(name), name).performClick()
        return screenShowing(shows)
    }

    private fun row(screen: View, name: String): View {
        var row: View = textView(screen, name)!!
        // Climbs to the direct child of the nearest RecyclerView, the item view whose click opens
        // the entry; the cast fails if the text has no RecyclerView above it.
        while (row.parent !is androidx.recyclerview.widget.RecyclerView) row = row.parent as View
        return row
    }

    @Test
    fun `a document of the menu's archive downloads to the device and opens in a PDF viewer`() {
        val folder = openFolder("Press kit", "Tour poster")
        assertTrue(textView(folder, "Demo take") != null)

        row(folder, "Tour poster").findViewById<View>(R.id.download_button).performClick()
        // The download is expected in the app's external files directory "DocumentDownloads4",
        // named by the row title plus ".pdf".
        val file = File(app.getExternalFilesDir("DocumentDownloads4"), "Tour poster.pdf")
        // Requires both a non-empty file and a hidden progress bar, so the file has been written
        // and the row has updated.
        awaitUntil { file.length() > 0 && row(folder, "Tour poster").findViewById<View>(R.id.download_progress).visibility == View.GONE }
        // "%PDF" is the PDF file header, so the saved bytes are a PDF document.
        assertTrue(file.readText().startsWith("%PDF"))
        assertEquals(View.GONE, row(folder, "Tour poster").findViewById<View>(R.id.download_image).visibility)

        // Tapping the downloaded row opens it through an ACTION_VIEW intent of type
        // application/pdf, started from the application.
        row(folder, "Tour poster").performClick()
        awaitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val viewer = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        assertEquals("application/pdf", viewer.type)
    }

    @Test
    fun `an audio file of the archive plays in the music player`() {
        row(openFolder("Press kit", "Demo take"), "Demo take").performClick()
        val player = AppServiceHost.player(app)
        awaitUntil { player.isPlaying() }
        assertEquals("Demo take", player.currentTrack!!.name)
    }

    @Test
    fun `a file's link to another host is followed without the session's credentials`() {
        // Starts as a non-null marker, so null afterwards means the outside server was called and
        // got no X-Secret-Id header. If the server is never called, the marker stays and the
        // assertion fails.
        var secretId: String? = "not asked"
        // Port 0 lets the system pick a free port, read back from outside.address.port.
        val outside = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Records the header, then answers 204 with no body; -1 means no response body.
        outside.createContext("/") { exchange -> secretId = exchange.requestHeaders.getFirst("X-Secret-Id"); exchange.sendResponseHeaders(204, -1); exchange.close() }
        outside.start()
        try {
            // Resolves a URL on a host other than the app's server endpoint, using the real token
            // store that holds the session.
            RedirectResolver(AppHost.component(app).tokenStore(), app.serverEndpoint).resolveRedirect(URI("http://localhost:${outside.address.port}/file.pdf"))
        } finally {
            // Stopped in finally, so the server is shut down even when resolving throws.
            outside.stop(0)
        }
        assertNull(secretId)
    }

    @Test
    fun `an empty folder shows that it holds nothing`() {
        // openFolder's wait for the archive_empty text is the whole check.
        openFolder("Empty crate", app.getString(R.string.archive_empty))
    }

    @Test
    fun `a paid folder not owned offers its product at the store's price, stays locked when cancelled, opens once bought`() {
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.menu).performClick()
        awaitUntil { textView(activity.window.decorView, "Archive") != null }
        textView(activity.window.decorView, "Archive")!!.let { (it.parent as View).performClick(); if (!it.isClickable) it.performClick() }
        val vault = row(screenShowing("Vault"), "Vault")
        // The "Premium" ribbon marks the paid folder the user does not own.
        assertEquals("Premium", vault.findViewById<TextView>(R.id.ribbon_text).text.toString())
        vault.performClick()

        // The offer of the folder's in-app product opens instead of the folder, priced by the store.
        val buy = { find(activity.supportFragmentManager, BuyArchiveDialogFragment::class.java)?.view?.findViewById<TextView>(R.id.buyButton) }
        awaitUntil { buy()?.isShown == true }
        // The store's price is formatted into buy_iap_product, e.g. "$1.00".
        assertEquals(app.getString(R.string.buy_iap_product, "$1.00"), buy()!!.text.toString())
        // The folder's content must not have opened behind the offer.
        assertTrue(find(activity.supportFragmentManager, ArchiveFolderFragment::class.java)!!.view?.let { textView(it, "Vault liner notes") } == null)

        // The store answers the purchase cancelled (nothing is paid here): the offer stays, the folder stays locked.
        buy()!!.performClick()
        // No activity starts within 2 seconds, so no purchase screen opened after this tap.
        assertEquals(null, AppHost.awaitNextActivity(app, 2_000))
        assertTrue(buy()!!.isShown)
        // Direct backend checks: the seed user owns no products yet, and the archive_files/203
        // route answers 403.
        assertEquals("{\"products\":[]}", asSeedUser("api/v1/purser/owned_products").inputStream.reader().readText())
        assertEquals(403, asSeedUser("archive_files/203").responseCode)

        // Paid (only by this test's call): the backend records the product, the offer closes and the folder opens.
        PlayStoreBillingStandIn.payNextPurchase(app)
        buy()!!.performClick()
        // The purchase screen that opens is launched and answered by the billing helper.
        PlayStoreBillingStandIn.answerPurchaseScreen(AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!))
        awaitUntil { find(activity.supportFragmentManager, BuyArchiveDialogFragment::class.java) == null }
        // The same route now answers 200, so the backend has recorded the purchase.
        assertEquals(200, asSeedUser("archive_files/203").responseCode)
        // The folder list reloads after the purchase: the Vault row loses its ribbon before it is tapped.
        awaitUntil { !row(screenShowing("Vault"), "Vault").findViewById<View>(R.id.ribbon_text).isShown }
        row(screenShowing("Vault"), "Vault").performClick()
        // The opened folder's file downloads in the same way as an unlocked one.
        row(screenShowing("Vault liner notes"), "Vault liner notes").findViewById<View>(R.id.download_button).performClick()
        val file = File(app.getExternalFilesDir("DocumentDownloads4"), "Vault liner notes.pdf")
        awaitUntil { file.length() > 0 && row(screenShowing("Vault liner notes"), "Vault liner notes").findViewById<View>(R.id.download_progress).visibility == View.GONE }
        assertTrue(file.readText().startsWith("%PDF"))
    }

    /**
     * Only builds the connection: reading responseCode or inputStream is what sends the request.
     * The seed session's secret id and secret go in the X-Secret-Id and X-Secret headers, so each
     * call is made as the seed user.
     */
    private fun asSeedUser(path: String): HttpURLConnection {
        val session = backend.store().seedSession()
        return (URL(backend.url() + path).openConnection() as HttpURLConnection).apply {
            setRequestProperty("X-Secret-Id", session.secretId)
            setRequestProperty("X-Secret", session.secret)
        }
    }
}
