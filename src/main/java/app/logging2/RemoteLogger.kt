/*
 * Logger2 that turns each call into one line for a LiveStreamLogger, sent with the current channel
 * and debugMode.
 */
package app.logging2

import java.io.PrintWriter
import java.io.StringWriter

class RemoteLogger(private val paperTrailLogger: LiveStreamLogger, private val debugMode:Boolean): Logger2{

    override fun logError(tag: String, message: String, throwable: Throwable?) {
        // The stack trace is printed into a string; with no throwable the suffix is empty.
        val th = throwable?.let { StringWriter().let { sw -> PrintWriter(sw).let {pw ->
            throwable.printStackTrace(pw); sw.toString() }}  } ?: ""
        // The tag is not included in error lines, only the message and the trace.
        paperTrailLogger.logLiveStream(channel, "$message | $th", debugMode)
    }

    override fun logDebug(tag: String, vararg data: Any?) {
        // Strings pass as they are, other values go through toString, and null prints as "null":
        // logDebug("A", "x", 3, null) sends "A x 3 null".
        paperTrailLogger.logLiveStream(channel, "$tag ${data.map { item -> if (item is String) item else item?.toString() }.joinToString(" ")}", debugMode)
    }

    override fun logVerbose(tag: String, vararg data: Any?) {
        paperTrailLogger.logLiveStream(channel, "$tag ${data.map { item -> if (item is String) item else item?.toString() }.joinToString(" ")}", debugMode)
    }

    override fun logWarning(tag: String, message: String) {
        paperTrailLogger.logLiveStream(channel, "$tag $message", debugMode)
    }

    override fun logInfo(tag: String, message: String) {
        paperTrailLogger.logLiveStream(channel, "$tag $message", debugMode)
    }

    /**
     * Null until setChannel is called; it is read at each call, so later lines follow the latest
     * channel.
     */
    private var channel:String? = null

    fun setChannel(channel:String?){
        this.channel = channel
    }

}
