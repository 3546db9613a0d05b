package uk.co.valroro.analytics

import android.os.Looper
import backend.BackendServer
import host.AndroidKeyStoreStandIn
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The events the app posts are queued in AnalyticsService's database and sent in one batch
 * to the analytics URL of the configuration, which the backend replacement records.
 */
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    private lateinit var backend: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startApp() {
        AndroidKeyStoreStandIn.install()
        AppHost.component(app).tokenStore().clear()
        backend = BackendServer.startForApp()
        AppHost.logIn(app, backend.store().seedSession())
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!)
    }

    @After
    fun stopBackend() = backend.stop()

    companion object {
        /** The first test's app is made before @Before: the backend's port must already be set then. */
        @BeforeClass
        @JvmStatic
        fun pointTheAppAtTheBackend() = BackendServer.startForApp().stop()
    }

    private val facade get() = AppHost.component(app).analytics

    /** The post events recorded (the menu tab's invite item adds its impression at start). */
    private fun recordedNames(): List<String> = backend.platform.trackedEvents().map { it.get("name").asString }.filter { it.startsWith("post-") }

    /** Lets the batch's 15 s go by, then waits for its upload. */
    private fun awaitBatch(expected: List<String>): List<String> {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        val end = System.currentTimeMillis() + 10_000
        while (recordedNames() != expected && System.currentTimeMillis() < end) Thread.sleep(50)
        return recordedNames()
    }

    @Test
    fun `posted events go out together in one batch for the user`() {
        facade.postDetailView("42")
        facade.postDetailActionButton("42")

        assertEquals(listOf("post-detail-view", "post-detail-action-button-click"),
            awaitBatch(listOf("post-detail-view", "post-detail-action-button-click")))
        val event = backend.platform.trackedEvents().first { it.get("name").asString == "post-detail-view" }
        assertEquals("42", event.getAsJsonObject("attributes").get("post_id").asString)
        assertEquals(backend.store().seedUser().id.toString(), event.get("recorded_for").asString)
    }

    @Test
    fun `an event posted while a batch is being sent goes with the next batch`() {
        facade.postDetailView("1")
        backend.platform.whileNextBatchArrives { facade.postDetailView("2") }
        awaitBatch(listOf("post-detail-view"))

        assertEquals(listOf("post-detail-view", "post-detail-view"), awaitBatch(listOf("post-detail-view", "post-detail-view")))
    }

    @Test
    fun `a batch the server refuses stays queued and goes with the next one`() {
        facade.postDetailView("1")
        backend.store().setFailing(true)
        awaitBatch(emptyList())
        Thread.sleep(1_000)
        backend.store().setFailing(false)
        facade.postDetailView("2")

        assertEquals(listOf("post-detail-view", "post-detail-view"), awaitBatch(listOf("post-detail-view", "post-detail-view")))
    }
}
