/*
 * Checks the error reporting that the app's start-up installs: RxJava errors that no subscriber
 * handles are logged and reported, uncaught thread crashes are reported, and live-stream log lines
 * are sent out. One backend server serves the whole class, because the app reads its addresses
 * when it is created. Each test first touches the application so that start-up has run, then polls
 * with await, which returns the first non-null value within 20 s.
 */
package app.di

import app.logging2.LogHub
import backend.BackendServer
import io.reactivex.Observable
import io.sentry.Sentry
import org.junit.AfterClass
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/**
 * The app's start installs its error reporting; an error that no subscriber handles goes
 * to the reporter (RxErrorHandler, which logs it and hands it to Sentry) instead of ending the app.
 * Sentry, enabled by the bundled configuration, sends the reports to the backend replacement's Sentry
 * replacement; the live stream's logger sends its lines to the Papertrail replacement.
 */
@RunWith(RobolectricTestRunner::class)
class ErrorReportingTest {

    companion object {
        private lateinit var backend: BackendServer

        /** The app is made before each test: the replacements' addresses must be set then. */
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = BackendServer.startForApp()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private fun <T> await(value: () -> T?): T? {
        val end = System.currentTimeMillis() + 20_000
        // Returns as soon as the supplier yields a value, and otherwise sleeps 50 ms; it never
        // idles the main looper.
        while (System.currentTimeMillis() < end) value()?.let { return it }.also { Thread.sleep(50) }
        return value()
    }

    @Test
    fun `an error no subscriber handles reaches the reporter instead of ending the app`() {
        // Reading the application makes sure it exists, and with it the error handler that
        // start-up installs.
        RuntimeEnvironment.getApplication()
        // Clearing the log keeps entries from earlier tests out of the check.
        ShadowLog.clear()

        Observable.error<Int>(IllegalStateException("lost on the way")).subscribe()

        // RxJava wraps an error that has no onError handler in OnErrorNotImplementedException, so
        // the original exception is the cause of the logged throwable.
        assertTrue(ShadowLog.getLogsForTag("RxErrorHandler").any { it.throwable?.cause?.message == "lost on the way" })
    }

    @Test
    fun `an error the app reports and a crash reach the Sentry replacement with their messages`() {
        RuntimeEnvironment.getApplication()
        // The app starts Sentry off the main thread, once it has read the configuration's sentry section.
        await { Sentry.isEnabled().takeIf { it } }

        Observable.error<Int>(IllegalStateException("lost on the way")).subscribe()
        // Throwing on a new thread and joining it produces an uncaught crash without ending the
        // test thread.
        Thread { throw IllegalStateException("crashed on the way") }.apply { start() }.join()

        assertNotNull(await { backend.sentry.messages().find { it.contains("IllegalStateException: lost on the way") } })
        assertNotNull(await { backend.sentry.messages().find { it.contains("IllegalStateException: crashed on the way") } })
    }

    @Test
    fun `a live stream's log line reaches the Papertrail replacement`() {
        RuntimeEnvironment.getApplication()

        // The stream id is set first so that it appears in the live line, which is why the
        // received line ends with livestream_id:1 and the message.
        LogHub.setStreamId("1")
        LogHub.infoLive("LiveStream", "viewer joined")

        assertNotNull(await { backend.papertrail.lines().find { it.endsWith("livestream_id:1 message:LiveStream viewer joined") } })
    }
}
