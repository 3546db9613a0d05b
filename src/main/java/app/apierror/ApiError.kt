/*
 * Wraps a failed call's BasicError and, when its exception is a Retrofit HttpException, parses the
 * HTTP error body into an ErrorResponse once, at construction. getErrorKind and isIgnored then
 * read the parsed error map. A code under the friend_request, user or sender key picks a specific
 * ErrorKind; otherwise the status code decides.
 */
package app.apierror

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParseException
import retrofit2.HttpException
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.model.value.ErrorResponseDto as ErrorResponse
import java.io.IOException

/**
 * The constructor declares IOException for Java callers because init reads the error body with
 * string(), which can throw it.
 */
class ApiError @Throws(IOException::class) constructor(val timestamp: Long, val basicError: BasicError) {

    private val ignoredCode = "ignored"
    private val disabledCode = "disabled"
    private val alreadyExistsCode = "already_exists"
    private val cannotBeAnonymousCode = "cannot_be_anonymous"
    private val cannotSendToItselfCode = "cannot_send_to_itself"
    private val mustBeUserCode = "must_be_user"
    private val cannotBeSelfCode = "cannot_be_self"
    private val friendRequestKey = "friend_request"
    private val userKey = "user"
    private val senderKey = "sender"

    /**
     * Stays null unless the exception is an HttpException whose body Gson can parse; a
     * JsonParseException also leaves it null.
     */
    private var errorBody: ErrorResponse? = null

    init {
        val throwable = basicError.exception

        if (throwable is HttpException) {
            val responseBody = throwable.response()?.errorBody()?.string()

            Log.e("XXX", "get message code ${throwable.code()} ${throwable.message()} $responseBody")
            errorBody = try {
                Gson().fromJson(responseBody, ErrorResponse::class.java)
            } catch (e: JsonParseException) {
                null
            }


        }
    }

    fun getErrorKind(): ErrorKind {
        // With no parsed body or no error map the result is NONE, even when the status is 404 or
        // 400.
        errorBody?.errorMap()?.let {
            val friendRequestEMail = it.getOrDefault(friendRequestKey, "")
            val userEMail = it.getOrDefault(userKey, "")
            val senderEMail = it.getOrDefault(senderKey, "")

            // The checks run in order, so a key code wins over the status: a map with sender =
            // must_be_user on a 400 gives MUST_BE_USER. Missing keys read as empty and match no
            // code.
            return when {
                ignoredCode == friendRequestEMail -> ErrorKind.IGNORED
                alreadyExistsCode == friendRequestEMail -> ErrorKind.ALREADY_EXISTS
                disabledCode == friendRequestEMail -> ErrorKind.DISABLED
                cannotBeAnonymousCode == userEMail -> ErrorKind.CANNOT_BE_ANONYMOUS
                cannotSendToItselfCode == senderEMail -> ErrorKind.CANNOT_SEND_TO_ITSELF
                cannotBeSelfCode == senderEMail -> ErrorKind.CANNOT_BE_SELF
                mustBeUserCode == senderEMail -> ErrorKind.MUST_BE_USER
                basicError.errorCode == 404 -> ErrorKind.ERROR_404
                basicError.errorCode == 400 -> ErrorKind.ERROR_400
                else -> ErrorKind.NONE
            }
        }
        return ErrorKind.NONE
    }

    fun isIgnored():Boolean{
        errorBody?.errorMap()?.let {
            val friendRequestEMail = it.getOrDefault(friendRequestKey, "")
            return ignoredCode == friendRequestEMail
        }
        return false
    }
}
