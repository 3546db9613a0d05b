package app.di

import io.reactivex.Observable
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/**
 * Job 18: the app's start installs its error reporting; an error that no subscriber handles goes
 * to the reporter (RxErrorHandler, which logs it and hands it to Sentry) instead of ending the app.
 */
@RunWith(RobolectricTestRunner::class)
class ErrorReportingTest {

    @Test
    fun `an error no subscriber handles reaches the reporter instead of ending the app`() {
        RuntimeEnvironment.getApplication()
        ShadowLog.clear()

        Observable.error<Int>(IllegalStateException("lost on the way")).subscribe()

        assertTrue(ShadowLog.getLogsForTag("RxErrorHandler").any { it.throwable?.cause?.message == "lost on the way" })
    }
}
