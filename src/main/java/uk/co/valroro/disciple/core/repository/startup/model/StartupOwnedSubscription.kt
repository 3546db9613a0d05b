/*
 * Holds an owned subscription's name and timestamp strings, and isValid checks expires_at against
 * the current clock.
 */
package uk.co.valroro.disciple.core.repository.startup.model

import org.joda.time.format.DateTimeFormat

data class StartupOwnedSubscription(
    val subscription_name: String,
    val started_at: String,
    val expires_at: String
) {
    fun isValid(): Boolean {
        // A string that does not fit this pattern makes parseDateTime throw.
        val formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ").withOffsetParsed()
        val dateTime = formatter.parseDateTime(expires_at)
        // An expiry equal to the current time counts as invalid.
        return dateTime.millis - System.currentTimeMillis() > 0
    }
}
