/*
 * Opens an article the way a push notification does, through the launcher intent carrying the push
 * payload, and checks what the article fragment shows and sends. The fragment is found by a
 * recursive search through nested fragment managers. Likes are counted by querying the server
 * directly with the seeded session's headers, so those checks read the server's state rather than
 * the app's. Waits advance the main looper's clock in 50 ms steps between polls.
 */
package uk.co.valroro.domain.article

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import backend.BackendServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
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
 * An article opened from a push's deep link (deeplink://articles/{id}), its asset and page from the
 * backend replacement, and a like that the backend keeps; an article that fails to load.
 */
@RunWith(RobolectricTestRunner::class)
class ArticleTest {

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
        AppHost.logIn(app, backend.store().seedSession())
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Unlike a plain idle, idleFor moves the looper's clock forward by 50 ms each round, so
     * delayed posts come due. After 20 seconds one last check decides, and a failure reports timed
     * out.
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
     * Searches depth first: each fragment is checked before its children, and the first match in
     * manager order wins. Returns null when nothing matches.
     */
    private fun <T> find(manager: FragmentManager, type: Class<T>): T? = manager.fragments.firstNotNullOfOrNull {
        if (type.isInstance(it)) type.cast(it) else find(it.childFragmentManager, type)
    }

    /** The app opened from a push with the article's link (/articles/{id}), as the launcher hands it on. */
    private fun openArticle(id: String): ArticleFragment {
        val launch: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The payload nests JSON inside a string: for id 1 the extra reads {"dm": "{\"path\":
        // \"/articles/1\"}"}, where the dm value is itself the JSON that holds the path.
        launch.putExtra("PN", "{\"dm\": \"{\\\"path\\\": \\\"/articles/$id\\\"}\"}")
        AppHost.launch(launch)
        val activity = AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!) as FragmentActivity
        // The fragment can exist before its view does, so the wait is on the view.
        awaitUntil { find(activity.supportFragmentManager, ArticleFragment::class.java)?.view != null }
        return find(activity.supportFragmentManager, ArticleFragment::class.java)!!
    }

    private fun likes(assetId: Long): Int {
        // Asks the server which likes the seeded session holds for one asset; the result is the
        // size of the returned likes array.
        val connection = URL(backend.url() + "api/v2/account/likes?likeable_type=Asset&likeable_ids[]=$assetId").openConnection() as HttpURLConnection
        connection.setRequestProperty("X-Secret-Id", backend.store().seedSession().secretId)
        connection.setRequestProperty("X-Secret", backend.store().seedSession().secret)
        return (JsonParser.parseString(connection.inputStream.reader().readText()) as JsonObject).getAsJsonArray("likes").size()
    }

    @Test
    fun `an article from a deep link shows its asset and a like reaches the backend`() {
        val article = openArticle("1")
        val view = article.requireView()
        // The comment count showing up marks the article as loaded.
        awaitUntil { view.findViewById<TextView>(R.id.textView7).text.toString() == "2 comments" }
        assertEquals(0, likes(101))
        // The article's page that its web view opens (at the app's server address), as the backend replacement serves it.
        val url = shadowOf(view.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        // The web view's URL points at the app's configured server; swapping that prefix for the
        // local server's address fetches the same page.
        val page = URL(backend.url() + url.substringAfter(app.getString(R.string.disciple_server))).readText()
        assertTrue(page, page.contains(backend.articles.articles["1"]!!.text))

        view.findViewById<View>(R.id.like_post_button).performClick()

        // The server gets the like first; the icon and the count are checked afterwards, once the
        // app has its answer.
        awaitUntil { likes(101) == 1 }
        awaitUntil { view.findViewById<View>(R.id.likeIcon).isSelected && view.findViewById<TextView>(R.id.like_count).text.toString() == "1" }
    }

    @Test
    fun `an article that fails to load takes no like`() {
        val article = openArticle("99")
        val view = article.requireView()
        // There is no visible change to wait for, so fixed sleeps and a looper idle give the
        // failing load and the click time to play out.
        Thread.sleep(1_000)
        shadowOf(Looper.getMainLooper()).idle()

        view.findViewById<View>(R.id.like_post_button).performClick()
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()

        // The empty comment count shows the article never loaded, and no like reached either
        // asset.
        assertEquals("", view.findViewById<TextView>(R.id.textView7).text.toString())
        assertEquals(0, likes(101))
        assertEquals(0, likes(102))
    }
}
