/*
 * Sets the device location, starts the app through to its second activity and reads the location
 * the backend records for the seeded user. awaitLocation idles the main looper until the location
 * is non-null or 20 s pass, then returns it, so a location that is never sent reads as null. The
 * class-level start-and-stop gives the app the backend's port before the first @Before.
 */
package app.upload

import android.os.Looper
import backend.BackendServer
import host.AndroidKeyStoreStandIn
import host.AppHost
import host.LocationServiceStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * On resume the screens report the device's location to the account (PUT /api/v1/account).
 */
@RunWith(RobolectricTestRunner::class)
class LocationTrackerTest {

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
        /** The first test's app is made before @Before: the backend's port must already be set then. */
        @BeforeClass
        @JvmStatic
        fun pointTheAppAtTheBackend() = BackendServer.startForApp().stop()
    }

    private fun startApp() {
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!)
    }

    private fun awaitLocation(): String? {
        val end = System.currentTimeMillis() + 20_000
        while (backend.store().seedUser().location == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        return backend.store().seedUser().location
    }

    @Test
    fun `the device's location goes to the account when a screen resumes`() {
        // Latitude 51.5, longitude -0.125, accuracy 20. The backend records it as
        // (longitude,latitude), hence "(-0.125,51.5)".
        LocationServiceStandIn.setLocation(app, 51.5, -0.125, 20f)
        startApp()
        assertEquals("(-0.125,51.5)", awaitLocation())
    }

    @Test
    fun `an inaccurate location is not sent`() {
        // With an accuracy of 6000 the location is not sent, so the wait runs its full 20 s and
        // ends with null.
        LocationServiceStandIn.setLocation(app, 51.5, -0.125, 6000f)
        startApp()
        assertNull(awaitLocation())
    }
}
