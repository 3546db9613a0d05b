/*
 * Top-level helpers that post MessageState into a MutableLiveData given by the caller, in the same
 * way MessagePoster does for its own field. Here only ConnectException maps to HiddenState, so an
 * UnknownHostException becomes an ErrorState.
 */
package app.messages

import androidx.lifecycle.MutableLiveData as x_2
import core.either.Either
import core.either.leftOrNull
import core.either.rightOrNull
import core.either.toBasicError
import java.net.ConnectException
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

fun postThrowableState(message: x_2<MessagePoster.MessageState>, th: Throwable) {
    postErrorState(message, th.toBasicError())
}

fun postErrorState(message: x_2<MessagePoster.MessageState>, basicError: BasicError) {
    if (basicError.exception is ConnectException) {
        message.postValue(MessagePoster.MessageState.HiddenState)
    } else {
        message.postValue(MessagePoster.MessageState.ErrorState(basicError))
    }
}

inline fun <T> Either<BasicError, T>.handleResult(message: x_2<MessagePoster.MessageState>, success: (T) -> Unit) = also { result ->
    when {
        // A Left posts through postErrorState with an "Unknown error" fallback, and a Right
        // holding null is ignored. also returns the receiver unchanged.
        result.isLeft -> postErrorState(message, result.leftOrNull() ?: BasicError(errorMessage = "Unknown error"))
        result.rightOrNull() != null -> success(result.rightOrNull()!!)
    }
}
