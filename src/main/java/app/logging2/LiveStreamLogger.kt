/*
 * Sink for one live-stream line; RemoteLogger passes its channel as the tag.
 */
package app.logging2

interface LiveStreamLogger {

    fun logLiveStream(tag: String?, message: String, debugMode: Boolean = false)
}
