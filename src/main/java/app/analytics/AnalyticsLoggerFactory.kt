/*
 * Chooses the app's analytics logger. When a non-empty facebook_app_id string resource exists,
 * each event goes to a g_2 logger and to debug logging, with the email attached. Otherwise only
 * debug logging is used.
 */
package app.analytics

import android.app.Application
import android.content.Context
import com.facebook.appevents.AppEventsLogger as g_2

object AnalyticsLoggerFactory {
    private object ContextToFacebookLogger : (Context) -> g_2 {
        override fun invoke(context: Context) = g_2.newLogger(context)
    }

    /**
     * Can be reassigned before createLogger is called, so that a different g_2 is built.
     */
    var contextToLogger: (Context) -> g_2 = ContextToFacebookLogger

    private fun hasAppId(application: Application): Boolean {
        val id = application.resources.getIdentifier("facebook_app_id", "string", application.packageName)
        return id != 0 && application.resources.getString(id).length > 0
    }

    fun createLogger(application: Application, emailProvider: EmailProvider): EventLogger =
        if (hasAppId(application)) {
            EmailBundleLogger(
                contextToLogger(application).facebookLogger() combine LoggingEventLogger,
                emailProvider
            )
        } else LoggingEventLogger

}
