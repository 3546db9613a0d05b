/*
 * Contract for logging named events, setting a user id, and resetting or ending sessions.
 */
package app.session

interface SessionTracker {
    fun logEvent(eventName: String, param: String)
    fun setUserId(value: String)
    fun reset()
    fun endSession()
}
