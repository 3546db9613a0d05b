/*
 * Records invite-link analytics events by enqueuing them as work for AnalyticsService. Open events
 * create a fresh token first, impressions send no token, and share and copy events attach whatever
 * token the latest open produced. Every event goes through sendEvent, which wraps the name and the
 * optional key into an intent. startAnalyticsService then enqueues it only when analytics is
 * enabled.
 */
package invite2

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import app.logging2.LogHub
import config.ConfigurationRepository
import java.util.UUID
import uk.co.valroro.analytics.AnalyticsEvent
import uk.co.valroro.analytics.AnalyticsService
import uk.co.valroro.disciple.core.repository.app.AppRepository

class InviteTracker2(
    private val context: Application,
    private val appRepository: AppRepository,
    private val configurationService: ConfigurationRepository
) : InviteTracker {

    /**
     * This stays null until the first open event, so a share or copy before any open sends no key
     * attribute.
     */
    private var inviteToken: String? = null

    override fun trackMoreMenuOpen() {
        generateInviteToken()
        sendEvent(
            "invite-link-more-menu-item-open",
            inviteToken
        )
    }

    override fun trackFeedItemOpen() {
        generateInviteToken()
        sendEvent(
            "invite-link-activity-feed-item-open",
            inviteToken
        )
    }

    override fun trackMoreMenuImpression() {
        sendEvent(
            "invite-link-more-menu-item-impression"
        )
    }

    override fun trackFeedItemImpression() {
        sendEvent(
            "invite-link-activity-feed-item-impression"
        )
    }

    override fun trackShare() {
        sendEvent(
            "invite-link-share",
            inviteToken
        )
    }

    override fun trackCopy() {
        sendEvent(
            "invite-link-copy",
            inviteToken
        )
    }

    private fun sendEvent(eventName: String, key: String? = null) {
        val event = AnalyticsEvent(eventName)
        if (key != null) {
            event.attributes["key"] = key
        }

        val intent = Intent(context, AnalyticsService::class.java)
        intent.putExtra("ARG_EVENT", event)
        intent.action = "ACTION_EVENT"

        startAnalyticsService(context, intent)
    }

    private fun startAnalyticsService(context: Context, intent: Intent) {
        val enabled = appRepository.isAnalyticsUrlValid()
        val applicationId = configurationService.getJsonConfiguration().applicationId

        // Work is enqueued only if the analytics URL is reported valid and the configuration has a
        // non-empty applicationId. Otherwise the intent is logged as a warning and the event is
        // dropped.
        if (enabled && !applicationId.isNullOrEmpty()) {
            // 12 is the JobIntentService job id, which must stay the same for all work enqueued
            // for the same service class.
            JobIntentService.enqueueWork(context, AnalyticsService::class.java,
                12, intent
            )
        } else {
            LogHub.instance.logWarning("InviteeTracker", "AnalyticsService Disabled: $intent")
        }
    }

    // Share and copy events reuse the token created by the last open event
    private fun generateInviteToken() {
        inviteToken = "INVITE_MEMBER_${UUID.randomUUID()}"
    }

    companion object
}
