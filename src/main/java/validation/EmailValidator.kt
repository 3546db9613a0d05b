/*
 * Each EditText check computes a condition, sets the field's error to a string resource only when
 * the condition fails, and returns the condition unchanged.
 */
package validation

import android.util.Patterns
import android.widget.EditText
import uk.co.valroro.odins.R

/**
 * Checks of the email and password fields of the sign-in screens. The checks of a field show
 * their message on the field when it fails; the screens clear it when they switch modes.
 */
object EmailValidator {
    const val MIN_PASSWORD_LENGTH = 10

    /**
     * Null or blank text fails before the pattern is tried; the EditText check trims the text
     * first, so surrounding spaces don't fail it.
     */
    fun isValidEmail(email: String?): Boolean =
        !email.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    fun isEmailValid(editText: EditText): Boolean =
        check(editText, isValidEmail(editText.text.toString().trim()), R.string.error_message_validate_email)

    fun isEmailInputValid(editText: EditText): Boolean = isEmailValid(editText)

    fun isPasswordNotEmpty(editText: EditText): Boolean =
        check(editText, editText.text.toString().isNotEmpty(), R.string.password_empty)

    fun isPasswordLongEnough(editText: EditText): Boolean =
        check(editText, editText.text.toString().length >= MIN_PASSWORD_LENGTH, R.string.minimum_ten_characters)

    private fun check(editText: EditText, valid: Boolean, message: Int): Boolean {
        // A passing check doesn't clear an earlier error; only a failure writes one.
        if (!valid) editText.error = editText.context.getString(message)
        return valid
    }
}
