package validation

import android.util.Patterns
import android.widget.EditText

/**
 * Checks of the email and password fields of the sign-in screens.
 */
object EmailValidator {
    const val MIN_PASSWORD_LENGTH = 8

    fun isValidEmail(email: String?): Boolean =
        !email.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    fun isEmailValid(editText: EditText): Boolean = isValidEmail(editText.text.toString().trim())

    fun isEmailInputValid(editText: EditText): Boolean = isEmailValid(editText)

    fun isPasswordNotEmpty(editText: EditText): Boolean = editText.text.toString().isNotEmpty()

    fun isPasswordLongEnough(editText: EditText): Boolean = editText.text.toString().length >= MIN_PASSWORD_LENGTH
}
