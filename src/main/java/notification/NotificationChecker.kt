/*
 * Wraps NotificationManagerCompat so callers can check the app-level notification switch from a
 * Context.
 */
package notification

import android.content.Context
import androidx.core.app.NotificationManagerCompat

/**
 * Tells whether the user allows this app's notifications.
 */
class NotificationChecker(private val context: Context) {

    /**
     * The setting is read on each call, so a change in system settings shows on the next check.
     */
    fun areNotificationsEnabled(): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()

    companion object {
        fun from(context: Context) = NotificationChecker(context)
    }
}
