/*
 * Contract for logging a named event with optional, nullable property values.
 */
package analytics2

interface Analytics {
    fun logEvent2(eventName: String, properties: Map<String, Any?>?)
}
