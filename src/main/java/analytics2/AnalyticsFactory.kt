/*
 * Builds the app's Analytics: an AppsFlyer logger that forwards each event to the no-op delegate
 * first.
 */
package analytics2

import android.app.Application

object AnalyticsFactory {
    fun create(key: String, enabledConfig: Boolean, application: Application): Analytics {
        return AppsFlyerAnalytics(key, enabledConfig, application, NoOpAnalytics)
    }
}
