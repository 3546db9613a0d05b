package baseactivity

import android.app.Activity
import android.app.NotificationManager
import android.content.Context

/**
 * Keeps the launcher badge in step with the app: opening a screen clears the notifications the
 * badge counts.
 */
object BadgeRegistrar {
    fun register(activity: Activity) {
        val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        manager?.cancelAll()
    }
}
