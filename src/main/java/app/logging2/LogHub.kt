/*
 * Singleton hub that fans each log call out to up to three Logger2 sinks set by setLoggers. The
 * console sink gets every call with a "DLOG:" tag prefix. The remote debug sink gets the raw tag
 * only while debugEnabled is true. The live methods skip that flag and send to the live sink and
 * the console. Until setLoggers runs, every call does nothing.
 */
package app.logging2

object LogHub : Logger2 {

    private const val TAG_PREFIX = "DLOG:"

    /**
     * All three sinks are null until setLoggers runs; each call uses ?. so an unset sink is
     * skipped.
     */
    private var consoleLogger: Logger2? = null
    private var remoteDebugLogger: Logger2? = null
    private var liveLogger: Logger2? = null

    /**
     * Read on every call, so toggling it takes effect at once, for remote debug output only.
     */
    var debugEnabled:Boolean = false

    // Callers reach the hub through LogHub.instance as well as directly.
    val instance: LogHub get() = this

    override fun logError(tag:String, message:String, throwable: Throwable?) {
        // Example: tag "Net" reaches the console as "DLOG:Net".
        consoleLogger?.logError(TAG_PREFIX + tag, message, throwable)
        if (debugEnabled) {remoteDebugLogger?.logError(tag, message, throwable)}
    }

    override fun logWarning(tag:String, message:String) {
        consoleLogger?.logWarning(TAG_PREFIX + tag, message)
        if (debugEnabled) {remoteDebugLogger?.logWarning(tag, message)}
    }

    override fun logDebug(tag:String, vararg data: Any?) {
        consoleLogger?.logDebug(TAG_PREFIX + tag, *data)
        if (debugEnabled) { remoteDebugLogger?.logDebug(tag, *data)}
    }

    override fun logInfo(tag:String, message:String) {
        consoleLogger?.logInfo(TAG_PREFIX + tag, message)
        if (debugEnabled) { remoteDebugLogger?.logInfo(tag, message)}
    }

    override fun logVerbose(tag:String, vararg data: Any?) {
        consoleLogger?.logVerbose(TAG_PREFIX + tag, *data)
        if (debugEnabled) { remoteDebugLogger?.logVerbose(tag, *data)}
    }

    /**
     * Methods that send the log to the live logger as well as to the console logger
     */
    fun warnLive(tag:String, message:String) {
        liveLogger?.logWarning(tag, message)
        consoleLogger?.logWarning(TAG_PREFIX + tag, message)
    }


    fun errorLive(tag:String, message:String, throwable: Throwable? = null) {
        // Errors go out as debug lines, with the message and throwable passed as two data items.
        liveLogger?.logDebug(tag, message, throwable)
        consoleLogger?.logDebug(TAG_PREFIX + tag, message, throwable)
    }

    fun infoLive(tag:String, message:String) {
        liveLogger?.logInfo(tag, message)
        consoleLogger?.logInfo(TAG_PREFIX + tag, message)
    }

    fun verboseLive(tag:String, vararg message: Any?) {
        liveLogger?.logVerbose(tag, *message)
        consoleLogger?.logVerbose(TAG_PREFIX + tag, *message)
    }

    /**
     * Replaces all three sinks at once; later calls use the new ones.
     */
    fun setLoggers(consoleLogger: Logger2, remoteDebugLogger: Logger2, liveLogger: Logger2) {
        this.consoleLogger = consoleLogger
        this.remoteDebugLogger = remoteDebugLogger
        this.liveLogger = liveLogger

    }

    fun setLiveChannel(channel: String?) {
        val logger = liveLogger
        // Only a RemoteLogger has a channel; any other live sink ignores this call.
        if (logger is RemoteLogger)  logger.setChannel(channel)
    }

    fun debug(tag: String, vararg data: Any?) = logDebug(tag, *data)

    fun logThrowable(tag:String, th: Throwable) {
        // A throwable with no message is logged with an empty message.
        logError(tag, th.message ?: "", th)
    }

    // The short forms the live-stream screens log with.
    fun log(tag: String, message: String) = logDebug(tag, message)

    fun info(tag: String, message: String) = logInfo(tag, message)

    fun warn(tag: String, message: String) = logWarning(tag, message)

    fun error(tag: String, message: String, throwable: Throwable?) = logError(tag, message, throwable)

    /** Traces go to the live logger as well as the console. */
    fun trace(vararg data: Any?) = verboseLive("TRACE", *data)

    /** The live logger's lines go to the channel of the stream being broadcast (none with null). */
    fun setStreamId(streamId: String?) = setLiveChannel(streamId)
}
