/*
 * Formats a nullable Joda DateTime as a relative span against now, such as "5 minutes ago", at
 * minute resolution; null gives empty text.
 */
package app.media

import android.text.format.DateUtils
import org.joda.time.DateTime

fun DateTime?.formatRelativeTime(now: DateTime = DateTime.now()): CharSequence {
    if (this == null) {
        return ""
    }
    return DateUtils.getRelativeTimeSpanString(millis, now.millis, DateUtils.MINUTE_IN_MILLIS)
}
