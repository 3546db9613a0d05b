/*
 * Analytics that ignores events; the message string it builds is discarded.
 */
package analytics2

object NoOpAnalytics : Analytics {
    override fun logEvent2(eventName: String, properties: Map<String, Any?>?) {
        "logEvent(eventName=" + eventName +
                ", properties=" + properties + ")"
    }
}
