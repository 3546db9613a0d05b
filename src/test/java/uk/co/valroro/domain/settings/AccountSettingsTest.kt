/*
 * Drives the account settings screen, reached through the profile tab's settings button, and
 * checks each row's effect on the backend's sessions, device tokens, account settings and user
 * record. @Before only logs in; each test launches the app itself, mostly through openSettings,
 * which also sets the activity used by every fragment search. awaitUntil polls the main looper and
 * real time for up to 20 s and can put a state description into its timeout message. find searches
 * nested fragment managers without checking the fragment's lifecycle state, so dialogs and covered
 * screens are found too.
 */
package uk.co.valroro.domain.settings

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.preference.Preference
import android.widget.CompoundButton
import uk.co.valroro.feature.settings.account.ui.DeleteAccountEntryFragment
import uk.co.valroro.lib.dialog.ThemedDialogFragment
import androidx.preference.SwitchPreference
import android.widget.TextView
import app.changeemail.ChangeEmailDialogFragment
import app.changename.ChangeNameDialogFragment
import app.fragment.BaseDialogFragment
import uk.co.valroro.domain.settings.email.EmailsSettingsFragment
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import host.AndroidKeyStoreStandIn
import host.AppHost
import java.time.Duration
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
import uk.co.valroro.activity.StartupActivity
import uk.co.valroro.odins.R

/**
 * The account settings as a user reaches them: the profile tab's settings button, then the
 * settings screen (UserSettingsFragment2) and what its rows open, against the backend replacement.
 */
@RunWith(RobolectricTestRunner::class)
class AccountSettingsTest {

    /**
     * A new server per test; its store holds the seeded user and session whose changes the tests
     * assert.
     */
    private lateinit var backend: BackendServer
    /**
     * Set only by openSettings. Calling find() before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: FragmentActivity
    private val app get() = RuntimeEnvironment.getApplication()

    companion object {
        @BeforeClass
        @JvmStatic
        fun pointTheAppAtTheBackend() = BackendServer.startForApp().stop()
    }

    /**
     * Unlike the other screen tests, nothing is launched here, so a test can change the backend
     * (such as the subscription) before the app first loads.
     */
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
     * state is evaluated only when the wait fails. With the default, the message reads "timed out:
     * null". The subscription test passes the row's summary, so a failure shows the value last
     * seen.
     */
    private fun awaitUntil(state: () -> Any? = { null }, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(50)
        }
        assertTrue("timed out: ${state()}", condition())
    }

    /**
     * The type parameter picks the class. Used with a cast target or an explicit type, as in
     * find<UserSettingsFragment2>().
     */
    private inline fun <reified T : Fragment> find(): T? = find(activity.supportFragmentManager, T::class.java)

    /**
     * Returns the first match, depth-first, whether or not it is resumed. A dialog fragment is
     * therefore found as soon as it is added, and is null once it is removed.
     */
    private fun <T> find(manager: FragmentManager, type: Class<T>): T? = manager.fragments.firstNotNullOfOrNull {
        if (type.isInstance(it)) type.cast(it) else find(it.childFragmentManager, type)
    }

    /** From the launcher: the profile tab, its settings button, and the settings screen. */
    private fun openSettings(): UserSettingsFragment2 {
        AppHost.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        activity = AppHost.launch(AppHost.awaitNextActivity(app, 20_000)!!) as FragmentActivity
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).findViewById<View>(R.id.profile).performClick()
        // The profile tab's content loads asynchronously, so the settings button is clicked only
        // once it is shown.
        awaitUntil { activity.findViewById<View>(R.id.settings_button)?.isShown == true }
        activity.findViewById<View>(R.id.settings_button).performClick()
        awaitUntil { find<UserSettingsFragment2>()?.view != null }
        return find()!!
    }

    /** Taps the settings row with this title (its key), as the list's click on the row does. */
    private fun UserSettingsFragment2.tapRow(title: String) = findPreference<Preference>(title)!!.performClick()

    @Test
    fun `log out ends the session on the backend, forgets the device's push token, clears the token and goes back to the start`() {
        val session = backend.store().seedSession()
        val settings = openSettings()
        // Waits for the app to register its push token, so the empty token list after logout shows
        // a removal rather than a registration that never happened.
        awaitUntil { backend.platform.deviceTokens(backend.store().seedUser()).isNotEmpty() }
        settings.tapRow("Log out")
        val next = AppHost.awaitNextActivity(app, 20_000)!!
        // Logout starts StartupActivity.EntryPoint, compared by component class name.
        assertEquals(StartupActivity.EntryPoint::class.java.name, next.component!!.className)
        assertFalse(backend.store().isLive(session))
        assertTrue(backend.platform.deviceTokens(backend.store().seedUser()).isEmpty())
        assertNull(AppHost.component(app).tokenStore().load())
    }

    @Test
    fun `back from the settings the profile shows the bottom bar again`() {
        openSettings()
        val bottomBar = activity.findViewById<View>(R.id.bottom_nav_view)
        // The settings screen hides the bottom bar; back must bring both the profile and the bar
        // back.
        awaitUntil { !bottomBar.isShown }
        activity.onBackPressed()
        awaitUntil { activity.findViewById<View>(R.id.settings_button)?.isShown == true && bottomBar.isShown }
    }

    @Test
    fun `the subscription row shows the plan the member holds, from the paywall and the startup`() {
        // Seeded before openSettings, so the plan is already set on the backend when the app
        // starts.
        backend.store().seedUser().subscribeOnWeb("premium")
        val premium = openSettings().findPreference<Preference>("Subscription status")!!
        awaitUntil({ premium.summary }) { premium.summary == "Premium" }
    }

    @Test
    fun `a push notification switch turned off is sent to the backend as a block`() {
        openSettings().tapRow("Push notifications")
        awaitUntil { find<NotificationSettingsFragment>()?.view != null }
        val mentions = find<NotificationSettingsFragment>()!!.findPreference<SwitchPreference>("Mentions")!!
        // The switch starts checked and becomes enabled once the backend's settings have loaded;
        // clicking before that could hit a disabled switch.
        awaitUntil { mentions.isChecked && mentions.isEnabled }
        mentions.performClick()
        val user = backend.store().seedUser()
        // get returns null while the key is absent, so the wait keeps polling until the block
        // appears as true.
        awaitUntil { backend.accountSettings.blocks(user).getAsJsonObject("notification_blocks").get("mention/new")?.asBoolean == true }
        // The other notification kinds stay unblocked. The value is read without a null check, so
        // a missing key fails the test.
        assertEquals(false, backend.accountSettings.blocks(user).getAsJsonObject("notification_blocks").get("livestream/start").asBoolean)
        // The screen's analytics event goes out with the batch, 15 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        // Fifteen seconds of looper time pass first, so the 15 s batch delay runs out before the
        // event is awaited on the backend.
        awaitUntil { backend.platform.trackedEvents().any { it.get("name").asString == "notification-settings-view" } }
    }

    @Test
    fun `the email switch shows the backend's preference and turning it on is saved`() {
        openSettings().tapRow("Email notifications")
        awaitUntil { find<EmailsSettingsFragment>()?.view != null }
        val emails = find<EmailsSettingsFragment>()!!.emailsPreference
        val digest = find<EmailsSettingsFragment>()!!.digestEmailPreference
        // The starting state from the backend: marketing emails off, and the digest switch checked
        // but disabled while they are off.
        awaitUntil { digest.isChecked && !digest.isEnabled && !emails.isChecked }
        emails.performClick()
        val user = backend.store().seedUser()
        // The app stores the switch as global_opt_in; turning marketing on then enables the digest
        // switch.
        awaitUntil { backend.accountSettings.marketingPreferences(user)["global_opt_in"] == true }
        awaitUntil { digest.isEnabled }
    }

    /**
     * as? yields null while no dialog or another fragment type is found, so the wait keeps
     * polling. The final as fails with ClassCastException if the fragment is not a
     * BaseDialogFragment.
     */
    private inline fun <reified T : Fragment> dialogView(): View {
        awaitUntil { (find<T>() as? BaseDialogFragment<*>)?.dialogView != null }
        return (find<T>() as BaseDialogFragment<*>).dialogView
    }

    @Test
    fun `a new display name is saved on the backend and shown, a too short one is refused`() {
        val settings = openSettings()
        settings.tapRow("Display name")
        val dialog = dialogView<ChangeNameDialogFragment>()
        val update = dialog.findViewById<View>(R.id.dialogUpdateButton)
        // Two characters are too short, so the update button is disabled.
        dialog.findViewById<TextView>(R.id.usernameTextInputEdit).text = "Sa"
        assertFalse(update.isEnabled)
        dialog.findViewById<TextView>(R.id.usernameTextInputEdit).text = "Sam Newname"
        assertTrue(update.isEnabled)
        update.performClick()
        // The dialog fragment is removed once the backend has accepted the name; the backend value
        // and the row's summary are then compared.
        awaitUntil { find<ChangeNameDialogFragment>() == null }
        assertEquals("Sam Newname", backend.store().seedUser().displayName)
        assertEquals("Sam Newname", settings.findPreference<Preference>("Display name")!!.summary)
    }

    @Test
    fun `a new email is saved on the backend, a malformed one is refused by the app`() {
        val settings = openSettings()
        settings.tapRow("Email")
        val dialog = dialogView<ChangeEmailDialogFragment>()
        val accept = dialog.findViewById<View>(R.id.W_DIALOG_BUTTON_UPLOAD_ACCEPT)
        // The app checks the format itself: the accept button is disabled for text without an
        // email's form.
        dialog.findViewById<TextView>(R.id.W_DIALOG_REQUEST_CHANGE_INPUT).text = "not-an-email"
        assertFalse(accept.isEnabled)
        dialog.findViewById<TextView>(R.id.W_DIALOG_REQUEST_CHANGE_INPUT).text = "sam@example.org"
        assertTrue(accept.isEnabled)
        accept.performClick()
        awaitUntil { find<ChangeEmailDialogFragment>() == null }
        assertEquals("sam@example.org", backend.store().seedUser().email)
        assertEquals("sam@example.org", settings.findPreference<Preference>("Email")!!.summary)
    }

    @Test
    fun `a new email accepted just before the app goes to the background shows once the app is back`() {
        val settings = openSettings()
        settings.tapRow("Email")
        val dialog = dialogView<ChangeEmailDialogFragment>()
        dialog.findViewById<TextView>(R.id.W_DIALOG_REQUEST_CHANGE_INPUT).text = "sam@example.org"
        dialog.findViewById<View>(R.id.W_DIALOG_BUTTON_UPLOAD_ACCEPT).performClick()
        // AppHost.cover is called with true right after accept and with false once the backend
        // holds the new email. The dialog must then close and the row show the email.
        AppHost.cover(activity, true)
        awaitUntil { backend.store().seedUser().email == "sam@example.org" }
        AppHost.cover(activity, false)
        awaitUntil { find<ChangeEmailDialogFragment>() == null }
        assertEquals("sam@example.org", settings.findPreference<Preference>("Email")!!.summary)
    }

    @Test
    fun `deleting the account after typing the phrase forgets the user and the device's push token and logs out`() {
        val user = backend.store().seedUser()
        val session = backend.store().seedSession()
        openSettings().tapRow("Delete account")
        // The push token must exist first, so that its removal by the deletion can be seen.
        awaitUntil { backend.platform.deviceTokens(user).isNotEmpty() }
        awaitUntil { find<DeleteAccountEntryFragment>()?.view?.findViewById<View>(R.id.pageContent)?.isShown == true }
        val page = find<DeleteAccountEntryFragment>()!!.requireView()
        val delete = page.findViewById<View>(R.id.deleteMyAccount)
        // The delete button stays disabled until the consent box is checked.
        assertFalse(delete.isEnabled)
        page.findViewById<CompoundButton>(R.id.ctaConsent).isChecked = true
        delete.performClick()

        awaitUntil { find<ThemedDialogFragment>()?.dialog?.findViewById<View>(R.id.confirmField) != null }
        val dialog = find<ThemedDialogFragment>()!!.dialog!!
        val confirm = dialog.findViewById<View>(R.id.actionButton)
        // The phrase must match exactly: lowercase "delete" leaves the confirm button disabled,
        // and "DELETE" enables it.
        dialog.findViewById<TextView>(R.id.confirmField).text = "delete"
        assertFalse(confirm.isEnabled)
        dialog.findViewById<TextView>(R.id.confirmField).text = "DELETE"
        confirm.performClick()

        // On timeout the message shows the backend's deletedAccounts map and the tag of the dialog
        // fragment found, if any.
        awaitUntil({ "${backend.accountSettings.deletedAccounts} ${find<ThemedDialogFragment>()?.tag}" }) {
            // A missing entry reads as null and does not match false. A ThemedDialogFragment must
            // also be showing, and its action button is then clicked to leave.
            backend.accountSettings.deletedAccounts[user.id] == false && find<ThemedDialogFragment>()?.dialog?.isShowing == true
        }
        assertFalse(backend.store().isLive(session))
        assertTrue(backend.platform.deviceTokens(user).isEmpty())
        find<ThemedDialogFragment>()!!.dialog!!.findViewById<View>(R.id.actionButton).performClick()
        // Its action button leads to StartupActivity.EntryPoint, with the stored token gone.
        val next = AppHost.awaitNextActivity(app, 20_000)!!
        assertEquals(StartupActivity.EntryPoint::class.java.name, next.component!!.className)
        assertNull(AppHost.component(app).tokenStore().load())
    }
}
