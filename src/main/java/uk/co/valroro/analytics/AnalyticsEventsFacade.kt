/*
 * Builds analytics events for post views and action-button clicks and hands them to
 * AnalyticsService as JobIntentService work. Each public call creates an event, wraps it in an
 * ACTION_EVENT intent and passes it through startService. startService enqueues only when the
 * analytics URL is valid and the configured application id is non-empty. Otherwise the intent is
 * logged and dropped. sendCleanupMessage goes through the same check with ACTION_CLEANUP.
 */
package uk.co.valroro.analytics

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import config.ConfigurationRepository
import app.logging2.LogHub
import uk.co.valroro.disciple.core.repository.app.AppRepository

class AnalyticsEventsFacade(private val context: Application,
                            private val appRepository: AppRepository,
                            private val configurationService: ConfigurationRepository) {

    private fun sendEvent(context: Context, event: AnalyticsEvent) {

        val intent = Intent(context, AnalyticsService::class.java)
            .putExtra("ARG_EVENT", event)
            .setAction("ACTION_EVENT")

        startService(context, intent)
    }

    /**
     * The check runs on every call, so events sent while analytics is disabled are lost rather
     * than kept for later.
     */
    private fun startService(context: Context, intent: Intent) =
        if (appRepository.isAnalyticsUrlValid() && !configurationService.getJsonConfiguration().applicationId.isNullOrEmpty()) {

            JobIntentService.enqueueWork(context, AnalyticsService::class.java, JOB_ID_ANALYTICS, intent)

        } else {

            LogHub.instance.logWarning("AnalyticsEvent", "AnalyticsService Disabled: $intent")
        }

    fun postFeedView(postId: String, feedType: FeedType, feedKey: String) =
        sendEvent(context, AnalyticsEvent("post-feed-view")
            .apply {
                attributes["post_id"] = postId
                attributes["feed_type"] = feedType.name
                attributes["feed_key"] = feedKey
            })

    fun postFeedActionButton(postId: String, feedType: FeedType, feedKey: String) =
        sendEvent(context, AnalyticsEvent("post-feed-action-button-click")
            .apply {
                attributes["post_id"] = postId
                attributes["feed_type"] = feedType.name
                attributes["feed_key"] = feedKey
            })

    fun postDetailView(postId: String) =
        sendEvent(context, AnalyticsEvent("post-detail-view")
            .apply {
            attributes["post_id"] = postId
        })

    fun postDetailActionButton(postId: String) =
        sendEvent(context, AnalyticsEvent("post-detail-action-button-click")
            .apply {
                attributes["post_id"] = postId
            })

    /**
     * Takes its own context rather than the stored Application; the service then deletes the rows
     * already flagged as sent.
     */
    fun sendCleanupMessage(context: Context) {
        val intent = Intent(context, AnalyticsService::class.java)
            .setAction("ACTION_CLEANUP")

        startService(context, intent)
    }

    private companion object {
        /**
         * JobIntentService expects every enqueue for the same service class to use the same job
         * id.
         */
        private const val JOB_ID_ANALYTICS = 12
    }
}
