package uk.co.valroro.feature.paywall.data.verify

import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import backend.BackendServer
import billing4.PurchaseVerifier2
import host.AndroidKeyStoreStandIn
import host.AppHost
import host.PlayStoreBillingStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The verification work the app schedules (PurchaseVerifier2) runs VerifyPurchasesRxWorker
 * under WorkManager, restoring the subscriptions the billing client holds. (WorkManager's testing
 * library is not served here: the test starts the scheduled work as the device's job scheduler does
 * once its delay and constraints are met.)
 */
@RunWith(RobolectricTestRunner::class)
class VerifyPurchasesRxWorkerTest {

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
        PlayStoreBillingStandIn.install(app)
        // This test's app gets its own WorkManager, on the app's configuration (its worker factory makes the worker).
        val configuration = (app as Configuration.Provider).workManagerConfiguration
        // setDelegate makes this instance the one WorkManager.getInstance returns for the rest of
        // the test.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, configuration, WorkManagerTaskExecutor(configuration.taskExecutor)))
    }

    @After
    fun stopBackend() = backend.stop()

    /** Schedules the verification as the app does, lets its delay and constraints pass, and waits for its end. */
    private fun runScheduledVerification(): WorkInfo.State {
        PurchaseVerifier2(app).request()
        val workManager = WorkManager.getInstance(app)
        // single() fails the test unless exactly one work is queued under the unique name.
        val id = workManager.getWorkInfosForUniqueWork("VERIFY_PURCHASES").get().single().id
        // Starting the work by id skips the delay and constraints that the request carries.
        WorkManagerImpl.getInstance(app).startWork(id.toString())
        val end = System.currentTimeMillis() + 20_000
        // Idles the main looper between checks, for up to 20 s of real time.
        while (!workManager.getWorkInfoById(id).get().state.isFinished && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // After the deadline this can still be an unfinished state, which then fails the test's
        // state assertion.
        return workManager.getWorkInfoById(id).get().state
    }

    @Test
    fun `the worker posts the subscription the billing client holds and the backend records it`() {
        PlayStoreBillingStandIn.ownSubscription(app, "premium_monthly")
        assertEquals(WorkInfo.State.SUCCEEDED, runScheduledVerification())
        assertEquals("active", backend.store().seedUser().subscriptionStatus)
    }

    @Test
    fun `a verification the backend fails ends the work as failed, unrecorded`() {
        PlayStoreBillingStandIn.ownSubscription(app, "premium_monthly")
        backend.store().setFailing(true)
        assertEquals(WorkInfo.State.FAILED, runScheduledVerification())
        assertEquals("none", backend.store().seedUser().subscriptionStatus)
    }
}
