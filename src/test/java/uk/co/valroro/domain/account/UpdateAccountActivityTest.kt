/*
 * Walks a brand new account from sign-up into the profile completion screen and checks what the
 * server keeps from it. Both tests reach that screen through signUp, leaning on the sign-in base
 * class for launching, typing and waiting, and on its backend for reading the stored user
 * afterwards. The first test goes from a refused empty form, through a picked avatar and the
 * filled fields, to the main screen. The second shows a refused save leaving both the screen and
 * the stored user as they were.
 */
package uk.co.valroro.domain.account

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.account.CustomFieldView
import app.picker.PickRequestCode
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uk.co.valroro.activity.MainActivity
import uk.co.valroro.activity.SignInTestBase
import uk.co.valroro.domain.register.RegisterUserActivity
import uk.co.valroro.odins.R

/**
 * Completing the profile after sign-up: a new account's details, custom fields and mailing lists,
 * saved to the backend replacement, then the main screen.
 */
@RunWith(RobolectricTestRunner::class)
class UpdateAccountActivityTest : SignInTestBase() {

    /**
     * Loads the configuration, signs up with a fresh email and a password, and returns the profile
     * completion activity that sign-up leads to.
     */
    private fun signUp(): Activity {
        loadConfiguration()
        val signUp = launch(Intent(app, RegisterUserActivity.EntryPoint::class.java))
        type(signUp, R.id.reg_email, "new.fan@example.com")
        type(signUp, R.id.reg_password, "longenough1")
        tap(signUp, R.id.sign_up_p_sign_up_button)
        return goOn(UpdateAccountActivity.EntryPoint::class.java)
    }

    @Test
    fun `a new account gives its details, fills its required field, picks an avatar, opts out of a list and reaches the main screen`() {
        val screen = signUp()

        val fields = screen.findViewById<LinearLayout>(R.id.update_account_fields)
        val lists = screen.findViewById<RecyclerView>(R.id.update_account_mailing_lists)
        // The custom fields and the mailing lists both load from the server, so the test waits for
        // two of each before touching them.
        waitUntil { fields.childCount == 2 && lists.adapter!!.itemCount == 2 }
        val city = fields.getChildAt(0) as CustomFieldView
        // The trailing asterisk in the hint marks the city as required, and the refused save below
        // depends on that.
        assertEquals("City*", city.textInputLayout.hint)

        // The required city left empty: the form refuses it and sends nothing.
        tap(screen, R.id.update_account_save)
        assertEquals(app.getString(R.string.mandatory_field), city.textInputLayout.error)
        val user = backend.accountSettings.user("new.fan@example.com")
        assertFalse(user.onboardingCompleted)
        assertNull(shadowOf(app).peekNextStartedActivity())

        // A picture from the device's picker, once the storage permissions are granted: it goes up to S3.
        screen.findViewById<android.view.View>(R.id.update_account_avatar).performClick()
        // Consumes the start that the avatar tap produces, so the later peek only sees what
        // follows the granted permission.
        shadowOf(screen).nextStartedActivityForResult // the system's permission request
        // Answers with CHANGE_AVATAR's ordinal as the request code and a single granted result;
        // after that the activity starts the picker, which the wait below looks for.
        screen.onRequestPermissionsResult(PickRequestCode.CHANGE_AVATAR.ordinal, arrayOf(), intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitUntil { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val picked = File(app.cacheDir, "avatar.png")
        // A real 32 by 32 PNG is written so that the content resolver has decodable image bytes
        // behind the registered URI.
        picked.outputStream().use { Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val image = Uri.parse("content://media/external/images/media/1")
        shadowOf(app.contentResolver).registerInputStream(image, picked.inputStream())
        // The system hands the picker's answer to the activity.
        Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
            .apply { isAccessible = true }
            .invoke(screen, PickRequestCode.CHANGE_AVATAR.ordinal, Activity.RESULT_OK, Intent().setData(image))
        // The avatar counts as sent only once the server's user has one, so this wait covers the
        // upload.
        waitUntil { user.avatar != null }
        // Drains every recorded start, so only the starts made after saving are left in the queue.
        while (shadowOf(app).nextStartedActivity != null) Unit // the permission request and the picker, answered

        city.findViewById<EditText>(R.id.text_input_edittext).setText("Leeds")
        type(screen, R.id.update_account_name, "New Fan")
        type(screen, R.id.update_account_born_at, "1994-03-12")
        type(screen, R.id.update_account_sex, "male")
        type(screen, R.id.update_account_location, "Yorkshire")
        // Rows are bound lazily, so the holder for the second list may not exist until a layout
        // pass has run.
        waitUntil { lists.findViewHolderForAdapterPosition(1) != null }
        // Clicking the second list's checkbox opts out of it; afterwards the only registration the
        // server holds is list 2.
        lists.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<CheckBox>(R.id.element).performClick()
        tap(screen, R.id.update_account_save)

        val main = launch(next(MainActivity.EntryPoint::class.java))
        assertTrue(user.onboardingCompleted)
        assertEquals(listOf("New Fan", "male", "Yorkshire", "new.fan@example.com"), listOf(user.displayName, user.sex, user.location, user.email))
        // startsWith lets the stored birth date carry whatever the server appends after the day.
        assertTrue(user.bornAt.startsWith("1994-03-12"))
        assertEquals("Leeds", backend.accountSettings.customValue(user, 1))
        assertEquals(setOf(2), backend.accountSettings.mailingListRegistrations[user.id])
        main.findViewById<View>(R.id.profile).performClick()
        // The profile tab shows the name as the server now returns it.
        waitUntil { "New Fan" in textsOf(main) }
    }

    @Test
    fun `a display name the backend refuses keeps the new account on the screen with the error`() {
        val screen = signUp()
        val fields = screen.findViewById<LinearLayout>(R.id.update_account_fields)
        waitUntil { fields.childCount == 2 }
        (fields.getChildAt(0) as CustomFieldView).findViewById<EditText>(R.id.text_input_edittext).setText("Leeds")
        type(screen, R.id.update_account_name, "Sam Fan") // the seeded user's
        type(screen, R.id.update_account_born_at, "1994-03-12")
        tap(screen, R.id.update_account_save)

        // The refusal comes back as the generic error text, shown somewhere on the screen.
        waitUntil { app.getString(R.string.error_generic) in textsOf(screen) }
        assertTrue(screen.findViewById<View>(R.id.update_account_save).isShown)
        val user = backend.accountSettings.user("new.fan@example.com")
        // Nothing from the refused save is kept, not even the birth date sent with it: the user
        // still has an empty name, no birth date and onboarding not done.
        assertEquals(listOf("", null, false), listOf(user.displayName, user.bornAt, user.onboardingCompleted))
        assertNull(shadowOf(app).peekNextStartedActivity())
    }
}
