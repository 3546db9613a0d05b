/*
 * Drives the app from its launcher entry through the main screen's profile tab into the account
 * editor, then checks one custom field edit end to end against a server started for each test.
 * Setup clears the token store, starts the server and logs the seeded session in before anything
 * launches, so the main screen opens signed in. The test first shows that an invalid website
 * blocks the save, then that valid values reach the server and close the editor.
 */
package uk.co.valroro.domain.account

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import app.account.CustomFieldView
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import host.AndroidKeyStoreStandIn
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import uk.co.valroro.odins.R

/**
 * Editing the profile's custom fields: the profile tab's edit button opens the editor, whose
 * validator refuses a malformed link and whose save is kept by the backend replacement.
 */
@RunWith(RobolectricTestRunner::class)
class EditAccountActivityTest {

    private lateinit var backend: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()

    companion object {
        // Runs once before any test of the class: it starts a server and stops it at once, so only
        // what startForApp sets up along the way remains.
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
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Polls the condition and fails once 20 seconds have passed; each round runs the main looper's
     * queued work and sleeps 50 ms so background replies can arrive. The condition is checked
     * before the first idle, so one that is already true returns without running the looper.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun `an edited field is saved from the profile tab, a malformed link is refused`() {
        // The launcher intent starts the entry activity, which hands on to the main screen;
        // awaitNextActivity picks up that next start within 20 seconds.
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val main = AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!)
        main.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.profile).performClick()
        waitUntil { main.findViewById<View>(R.id.edit_profile_button).isShown }
        main.findViewById<View>(R.id.edit_profile_button).performClick()
        val editor = AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!)
        assertTrue(editor is EditAccountActivity)

        val fields = editor.findViewById<LinearLayout>(R.id.profile_edit_container)
        // The editor lists its custom fields in order, the city first and the website second, and
        // they show up as custom values 1 and 2 on the server below.
        val city = fields.getChildAt(0) as CustomFieldView
        val website = fields.getChildAt(1) as CustomFieldView
        val save = editor.findViewById<View>(R.id.profile_save_button)
        assertTrue(save.isShown)

        city.findViewById<EditText>(R.id.text_input_edittext).setText("York")
        website.findViewById<EditText>(R.id.text_input_edittext).setText("not a link")
        // The error is asserted straight after setText, so the link check runs as the text changes
        // rather than waiting for a save.
        assertEquals(app.getString(R.string.not_valid_url), website.textInputLayout.error)
        // Saving with the malformed link is refused by the validator: nothing is sent.
        save.performClick()
        assertEquals(app.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast())
        assertFalse(editor.isFinishing)
        assertNull(backend.accountSettings.customValue(backend.store().seedUser(), 1))

        website.findViewById<EditText>(R.id.text_input_edittext).setText("https://example.com/york")
        assertTrue(save.isEnabled)
        save.performClick()

        val user = backend.store().seedUser()
        waitUntil { editor.isFinishing }
        assertEquals("York", backend.accountSettings.customValue(user, 1))
        assertEquals("https://example.com/york", backend.accountSettings.customValue(user, 2))
    }
}
