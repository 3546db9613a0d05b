/*
 * Checks the prompts DiscipleApplication reports through a ForceUpgradeListener when an activity
 * starts, for a configuration the backend serves with a minimum version or an enterprise
 * distribution. promptsOfTwoStarts loads that configuration until the repository holds it, then
 * calls onActivityStarted twice with the same plain activity and records what each call reported.
 * The dialog tests instead launch the app, find the dialog fragment by its tag on the welcome
 * screen, and tap its button.
 */
package uk.co.valroro.application

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import backend.BackendServer
import core.either.rightOrNull
import host.AndroidKeyStoreStandIn
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uk.co.valroro.disciple.core.repository.app.ForceUpgradeListener
import uk.co.valroro.disciple.core.repository.app.ForceUpgradeListener.ForceUpgradeType
import uk.co.valroro.odins.R

/**
 * The force-upgrade rule DiscipleApplication applies on every activity start: a SOFT upgrade is
 * offered once per process, a HARD one every time.
 */
@RunWith(RobolectricTestRunner::class)
class ForceUpgradeTest {

    private lateinit var backend: BackendServer
    private val app get() = RuntimeEnvironment.getApplication() as DiscipleApplication
    /**
     * Filled by the listener on each onShowForceUpgrade call and cleared before each start, so
     * each returned list holds one start's prompts only.
     */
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

    companion object {
        /** The first test's app is made before @Before: the backend's port must already be set then. */
        @BeforeClass
        @JvmStatic
        fun pointTheAppAtTheBackend() = BackendServer.startForApp().stop()
    }

    /** Loads the configuration the way the start does, then gives the prompts of two activity starts. */
    private fun promptsOfTwoStarts(): List<List<ForceUpgradeType?>> {
        // The app's own start loads the configuration too, and its older answer may land after this one: load until this one stays.
        do {
            val loaded = app.component.appRepository.loadConfiguration().blockingFirst().rightOrNull()
            Thread.sleep(100)
        } while (app.component.configurationRepository.latestConfiguration.value !== loaded)
        // Built but never created; it is only passed to onActivityStarted.
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        // Two starts in one process: for a soft upgrade, SOFT in the first list and nothing in the
        // second shows it is offered once.
        return List(2) {
            prompts.clear()
            app.onActivityStarted(activity, listener)
            prompts.toList()
        }
    }

    @Test
    fun `a hard upgrade is prompted on every start`() {
        // A minimum supported version of 999.0 is above the app's own, and both starts must then
        // report HARD.
        backend.store().setMinSupportedVersion("999.0")
        val (first, second) = promptsOfTwoStarts()
        assertTrue(ForceUpgradeType.HARD in first && ForceUpgradeType.HARD in second)
    }

    @Test
    fun `a soft upgrade is prompted once`() {
        // An enterprise build reads the upgrade it may skip from the configuration.
        val json = app.component.configurationRepository.getJsonConfiguration()
        // Sets the private field by reflection on the JSON configuration the repository holds, so
        // the app reads the enterprise fields of the configuration it loads next.
        json.javaClass.getDeclaredField("enterpriseDistribution").apply { isAccessible = true }.setBoolean(json, true)
        // The download address given here is the one the dialog's button must open later.
        backend.store().setEnterpriseDistribution("http://127.0.0.1:18080/app.apk", "999.0")
        assertEquals(listOf(listOf(ForceUpgradeType.SOFT), emptyList()), promptsOfTwoStarts())
    }

    @Test
    fun `the upgrade dialog's button opens the enterprise download page`() {
        val json = app.component.configurationRepository.getJsonConfiguration()
        json.javaClass.getDeclaredField("enterpriseDistribution").apply { isAccessible = true }.setBoolean(json, true)
        backend.store().setEnterpriseDistribution("http://127.0.0.1:18080/app.apk", "999.0")
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val welcome = AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!) as FragmentActivity
        // Runs the main looper so the dialog fragment is added before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = welcome.supportFragmentManager.findFragmentByTag("forceUpgradeDialog")!!
        dialog.requireView().findViewById<View>(R.id.upgrade_button).performClick()

        // The intent the button starts carries the download address as its data.
        assertEquals("http://127.0.0.1:18080/app.apk", AppHost.awaitNextActivity(app, 2_000)?.dataString)
    }

    @Test
    fun `the upgrade dialog's button on a device without a store app leaves the app running`() {
        backend.store().setMinSupportedVersion("999.0")
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val welcome = AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!) as FragmentActivity
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = welcome.supportFragmentManager.findFragmentByTag("forceUpgradeDialog")!!
        // No app on the device handles the store's market:// link.
        shadowOf(app).checkActivities(true)
        dialog.requireView().findViewById<View>(R.id.upgrade_button).performClick()

        // The dialog stays added and the welcome screen is not finishing after the failed start.
        assertTrue(dialog.isAdded && !welcome.isFinishing)
    }
}
