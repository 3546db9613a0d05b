/*
 * Routes text, resource ids, errors and Either results into a single MutableLiveData of
 * MessageState that the implementer supplies for observers to read. Every post goes through
 * postValue, so it may be called from any thread, and rapid posts can merge into the last value.
 * postException turns a Throwable into a BasicError for postError, which picks HiddenState for
 * network exceptions and ErrorState otherwise. onSuccess, onFailure and onThrowable feed results
 * into that same path, and the first two return their input for chaining.
 */
package app.messages

import androidx.lifecycle.MutableLiveData as x_2
import core.either.Either
import core.either.leftOrNull
import core.either.rightOrNull
import core.either.toBasicError
import java.net.ConnectException
import java.net.UnknownHostException
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

interface MessagePoster {
    fun postException(e: Throwable) {
        postError(e.toBasicError())
    }

    fun postError(basicError: BasicError) {
        // Network failures are hidden rather than shown as errors: a BasicError wrapping an
        // UnknownHostException goes to postNoNetwork and posts HiddenState instead of an
        // ErrorState.
        when (basicError.exception) {
            is UnknownHostException, is ConnectException -> postNoNetwork()
            else -> message.postValue(MessageState.ErrorState(basicError))
        }
    }

    fun postMessage(text: String, style: MessageStyle = MessageStyle.REGULAR) {
        message.postValue(MessageState.TextState(text, style))
    }

    fun postErrorText(text: String) {
        message.postValue(MessageState.ErrorState(BasicError(-1, text)))
    }

    fun postResId(resId: Int) {
        message.postValue(MessageState.ResIdState(resId))
    }

    fun postNoNetwork() {
        message.postValue(MessageState.HiddenState)
    }

    fun clear() {
        message.postValue(MessageState.ClearState)
    }

    val message: x_2<MessageState>

    enum class MessageStyle {
        REGULAR,
        GREEN,
        POST_TINT
    }

    companion object Factory {
        /**
         * Each call creates a new MutableLiveData, so separate posters never share messages.
         */
        fun create(): MessagePoster = object : MessagePoster {
            override val message = x_2<MessageState>()
        }
    }

    sealed class MessageState {
        /**
         * Equality uses message and style, and the hash is 31 times the message hash plus the
         * style hash.
         */
        class TextState(val message: String, val style: MessageStyle = MessageStyle.REGULAR) : MessageState() {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is TextState) return false
                if (message != other.message) return false
                if (style != other.style) return false
                return true
            }

            override fun hashCode(): Int {
                var result = message.hashCode()
                result = 31 * result + style.hashCode()
                return result
            }

            override fun toString(): String {
                return "TextMessage(message=$message, style=$style)"
            }
        }

        class ResIdState(val textRes: Int) : MessageState()
        class ErrorState(val error: BasicError) : MessageState()
        object HiddenState : MessageState()
        object ClearState : MessageState()
    }

    fun <T> onSuccess(result: Either<BasicError, T>, success: (T) -> Unit): Either<BasicError, T> {
        when {
            // A Left posts its error, or an "Unknown error" BasicError if leftOrNull gives null. A
            // Right holding null calls neither branch. The result is returned unchanged for
            // chaining.
            result.isLeft -> postError(result.leftOrNull() ?: BasicError(errorMessage = "Unknown error"))
            result.rightOrNull() != null -> success(result.rightOrNull()!!)
        }
        return result
    }

    fun onFailure(result: Either<BasicError, Any>, error: () -> Unit): Either<BasicError, Any> {
        if (result.isLeft) {
            postError(result.leftOrNull() ?: BasicError(errorMessage = "Unknown error"))
            // error() runs only after the error has been posted, and never for a Right.
            error()
        }
        return result
    }

    /**
     * Runs the action once the result has been handled, whether it was a success or an error.
     */
    fun <T> runWithAction(result: Either<BasicError, T>, action: () -> Unit): Either<BasicError, T> {
        action()
        return result
    }

    fun onThrowable(throwable: Throwable, onErrorHandler: (Throwable) -> Unit) {
        // The handler sees the throwable before it is posted as a message.
        onErrorHandler(throwable)
        postException(throwable)
    }
}
