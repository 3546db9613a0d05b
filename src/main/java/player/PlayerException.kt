/*
 * Sorts a playback exception into a type once, at construction, so callers branch on the type
 * rather than on exception classes.
 */
package player

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Sorts a playback failure: the stream itself failed, the device has no connection, or an error
 * that does not stop playback.
 */
class PlayerException(val exception: Exception) : Exception(exception) {

    enum class ErrorType { streamError, userConnectivity, ignore, unknown }

    /**
     * The order matters: the three connection exceptions are IOExceptions, so they are tested
     * before the IOException branch. A platform error with a code outside the stream codes counts
     * as unknown.
     */
    val type: ErrorType = when (exception) {
        is UnknownHostException, is ConnectException, is SocketTimeoutException -> ErrorType.userConnectivity
        is MediaPlayer2.PlaybackError -> if (exception.isStreamError) ErrorType.streamError else ErrorType.unknown
        is IOException -> ErrorType.streamError
        else -> ErrorType.unknown
    }
}
