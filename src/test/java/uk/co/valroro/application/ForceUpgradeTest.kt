package uk.co.valroro.application

import android.app.Activity
import backend.BackendServer
import host.AndroidKeyStoreStandIn
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uk.co.valroro.disciple.core.repository.app.ForceUpgradeListener
import uk.co.valroro.disciple.core.repository.app.ForceUpgradeListener.ForceUpgradeType

/**
 * The force-upgrade rule DiscipleApplication applies on every activity start: a SOFT upgrade is
 * offered once per process, a HARD one every time.
 */
@RunWith(RobolectricTestRunner::class)
class ForceUpgradeTest {

    private lateinit var backend: BackendServer
    private val app get() = RuntimeEnvironment.getApplication() as DiscipleApplication
    private val prompts = mutableListOf<ForceUpgradeType?>()
    private val listener = object : ForceUpgradeListener {
        override fun onShowForceUpgrade(type: ForceUpgradeType?) {
            prompts += type
        }
    }

    @Before
    fun startBackend() {
        AndroidKeyStoreStandIn.install()
        // The encrypted preferences are cached for the process, so an earlier test's token would stay.
        AppHost.component(app).tokenStore().clear()
        backend = BackendServer.startForApp()
    }

    @After
    fun stopBackend() = backend.stop()

    /** Loads the configuration the way the start does, then gives the prompts of two activity starts. */
    private fun promptsOfTwoStarts(): List<List<ForceUpgradeType?>> {
        app.component.appRepository.loadConfiguration().blockingFirst()
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        return List(2) {
            prompts.clear()
            app.onActivityStarted(activity, listener)
            prompts.toList()
        }
    }

    @Test
    fun `a hard upgrade is prompted on every start`() {
        backend.store().setMinSupportedVersion("999.0")
        val (first, second) = promptsOfTwoStarts()
        assertTrue(ForceUpgradeType.HARD in first && ForceUpgradeType.HARD in second)
    }

    @Test
    fun `a soft upgrade is prompted once`() {
        // An enterprise build reads the upgrade it may skip from the configuration.
        val json = app.component.billingManager.getJsonConfiguration()
        json.javaClass.getDeclaredField("enterpriseDistribution").apply { isAccessible = true }.setBoolean(json, true)
        backend.store().setEnterpriseDistribution("http://127.0.0.1:18080/app.apk", "999.0")
        assertEquals(listOf(listOf(ForceUpgradeType.SOFT), emptyList()), promptsOfTwoStarts())
    }
}
