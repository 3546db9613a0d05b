/*
 * Describes a failure as a code, a message, a cause and a list of field-to-message pairs, and can
 * be built straight from a Throwable. For a Retrofit HttpException, the error body is parsed as
 * JSON and its "errors" object becomes the pairs. getError then looks one up by key.
 */
package uk.co.valroro.disciple.core.kernel.model.value

import app.logging2.LogHub
import okhttp3.ResponseBody as Empty
import retrofit2.HttpException
import org.json.JSONObject

data class BasicError(val errorCode: Int = -1,
                      val errorMessage: String = "",
                      val exception: Throwable? = null,
                      val errors: List<Pair<String, String>> = listOf()) {

    /**
     * Uses -1 as the code, and an empty string when the throwable has no localized message.
     */
    constructor(throwable: Throwable) : this(-1, throwable.localizedMessage?.orEmpty() ?: "", throwable, collectErrors(throwable))

    /**
     * Returns the message of the first pair with a matching key, or null. For errors
     * {"email":"taken"}, getError("email") gives "taken".
     */
    fun getError(errorKey: String): String? = errors.asSequence()
            .filter {
                it.first == errorKey
            }.map {
                it.second
            }.firstOrNull()

    companion object {
        fun collectErrors(throwable: Throwable): List<Pair<String, String>> {
            val errorBody = when (throwable) {
                is HttpException -> {
                    val responseBody = throwable.response()
                    responseBody?.errorBody()
                }
                else -> null
            }

            return when (throwable) {
                is HttpException -> {
                    when (errorBody) {
                        null -> listOf()
                        else -> mapHttpException(errorBody)
                    }
                }
                else -> listOf()
            }
        }

        private fun mapHttpException(responseBody: Empty): List<Pair<String, String>> {
            val errors: MutableList<Pair<String, String>> = mutableListOf()
            try {
                val body = responseBody.string()
                val reader = JSONObject(body)

                // Returns early only when the key is absent. A JSON null value falls through,
                // getJSONObject throws, and the catch below logs it and leaves the list empty.
                if (reader.isNull("errors") && !reader.has("errors")) {
                    return errors
                }

                val errorsJson = reader.getJSONObject("errors")
                errorsJson.keys().forEach {
                    it?.let {
                        errors.add(it to errorsJson.getString(it))
                    }
                }
            } catch (t: Throwable) {
                LogHub.instance.logError("ERROR", "Http exception ${t.localizedMessage}", t)
            }
            return errors
        }
    }

}
