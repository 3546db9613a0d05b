package app.logging

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class LogMessage(val userId: String?, val username: String?, val livestreamId: String?, val message: String, val isArtist: Boolean) {

    fun formatTimestamp(): String {
        val calendar = Calendar.getInstance()
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        // The timestamp is sent with a "Z" suffix, so it has to be in UTC
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(calendar.time)
    }

    // Syslog-style line as sent to Papertrail
    override fun toString(): String {
        // The timestamp has no zone suffix of its own, so "Z" is appended here to mark it as UTC.
        val prefix = "<22>1 ${formatTimestamp()}Z android com.example.fanapp - - - build:25162 user_id:$userId username:$username "
        // Artists get an extra "(artist)," marker between the prefix and the livestream id.
        val userString = if (isArtist) {
            "$prefix (artist), "
        } else {
            "$prefix"
        }

        return "${userString}livestream_id:$livestreamId message:${message}"
    }
}
