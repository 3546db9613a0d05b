/*
 * Extracts field error codes from a registration HTTP error body and tells whether the email or
 * Google token was rejected.
 */
package uk.co.valroro.disciple.core.repository.account.model.value

import retrofit2.HttpException
import org.json.JSONObject
import org.json.JSONException
import java.io.IOException
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

class RegisterError @Throws(IOException::class) constructor(val basicError: BasicError?) {

    // Field errors parsed from the "errors" object of the HTTP error body
    private var mappedResponse: JSONObject? = if (basicError?.exception is HttpException) {
        try {
            // A missing body becomes an empty string, which JSONObject rejects with JSONException,
            // so the field stays null; reading the body may throw IOException.
            JSONObject((basicError?.exception as HttpException).response()?.errorBody()?.string() ?: "").optJSONObject("errors")
        } catch (e: JSONException) {
            null
        }
    } else {
        null
    }

    fun isEmailError() = mappedResponse?.has(KEY_EMAIL) ?: false

    fun emailAlreadyTaken() = getOrNull(KEY_EMAIL) == "not_available"

    fun googleUserAlreadyTaken() = getOrNull(KEY_GOOGLE_TOKEN) == "invalid"

    /**
     * Null when nothing was parsed or the key is absent, so both checks above return false.
     */
    fun getOrNull(key: String): String? = if (mappedResponse?.has(key) == true) mappedResponse?.getString(key) else null

    private companion object {
        const val KEY_DISPLAY_NAME = "display_name"

        const val KEY_EMAIL = "email"

        const val KEY_GOOGLE_TOKEN = "google_token"
    }
}
