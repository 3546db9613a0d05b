/*
 * Wraps Facebook SDK calls behind a check for a non-empty string resource named facebook_app_id,
 * looked up by name at runtime. Without that resource, each entry point returns without calling
 * the SDK. Deferred app link results are only logged as warnings.
 */
package app.media

import android.app.Application
import android.content.Context
import com.facebook.applinks.AppLinkData as a_2
import app.logging2.LogHub
import com.facebook.FacebookSdk as m_2
import com.facebook.appevents.AppEventsLogger as g_2

object FacebookHelper {

    fun initialize(application: Application) {
        if (!hasAppId(application)) {
            return
        }

        g_2.activateApp(application)
    }

    fun hasAppId(context: Context): Boolean {
        // getIdentifier returns 0 when no such resource exists, which counts as having no app id.
        val resourceId = context.resources.getIdentifier(FB_APP_ID_IDENTIFIER, "string", context.packageName)
        return if (resourceId != 0) {
            val appId = context.resources.getString(resourceId)
            appId.isNotEmpty()
        } else {
            false
        }
    }

    fun fetchDeferredAppLink(context: Context) {
        if (!hasAppId(context)) {
            return
        }

        a_2.fetchDeferredAppLinkData(context) { appLinkData -> logAppLinkData(appLinkData) }
    }

    fun activateApp(context: Context) {
        if (!hasAppId(context)) {
            return
        }

        // This calls sdkInitialize; app activation happens in initialize.
        m_2.sdkInitialize(context)
    }

    private fun logAppLinkData(appLinkData: a_2?) {
        // A null result logs nothing.
        appLinkData?.let { appData ->
            val bundle = appData.argumentBundle
            val targetUri = appData.targetUri
            LogHub.instance.logWarning(FB_LOG_DOMAIN, "Facebook bundle: $bundle")
            LogHub.instance.logWarning(FB_LOG_DOMAIN, "Facebook uri: $targetUri")
        }
    }

    private const val FB_LOG_DOMAIN = "FacebookHelper"
    private const val FB_APP_ID_IDENTIFIER = "facebook_app_id"
}
