package invite2

import android.app.Application
import android.content.Intent
import androidx.core.app.JobIntentService
import app.logging2.LogHub
import config.ConfigurationRepository
import uk.co.valroro.analytics.AnalyticsEvent
import uk.co.valroro.analytics.AnalyticsService
import uk.co.valroro.disciple.core.repository.app.AppRepository

/**
 * Analytics of the notification centre's "turn on notifications" header (each call sends one event
 * carrying the screen's tracking id as its key) and of member taps in lists, through AnalyticsService
 * like the invite tracker.
 */
class PostTracker(
    private val context: Application,
    private val appRepository: AppRepository,
    private val configurationService: ConfigurationRepository
) {

    /** Notifications became enabled while the screen was away. */
    fun startHeaderTracking(trackingId: String) = sendEvent("notification-centre-header-tracking-start", trackingId)

    /** Notifications became disabled while the screen was away. */
    fun stopHeaderTracking(trackingId: String) = sendEvent("notification-centre-header-tracking-stop", trackingId)

    fun trackHeaderShown(trackingId: String) = sendEvent("notification-centre-header-impression", trackingId)

    fun trackSettingsOpened(trackingId: String) = sendEvent("notification-centre-header-settings-open", trackingId)

    /** The header's "not now": the list is shown without it. */
    fun trackNotificationsLoaded(trackingId: String) = sendEvent("notification-centre-header-dismiss", trackingId)

    /** The push notification settings were opened. */
    fun trackNotificationSettingsViewed() = sendEvent("notification-settings-view", null)

    /** The device's notifications were found switched on or off as the push settings showed. */
    fun trackNotificationsToggled(enabled: Boolean) = sendEvent("notification-settings-toggle", null, mapOf("enabled" to enabled.toString()))

    /** A member's avatar was tapped in a list of this section. */
    fun trackAvatarClick(section: Section, origin: Origin) =
        sendEvent("member-avatar-click", null, mapOf("section" to section.name, "origin" to origin.name))

    /** A member was tapped in a list of this section. */
    fun trackMemberClick(section: Section, origin: Origin) =
        sendEvent("member-click", null, mapOf("section" to section.name, "origin" to origin.name))

    /** An archive folder (its id) was opened. */
    fun track(folderId: String) = sendEvent("archive-folder-open", folderId)

    /** Where a tracked list is shown. */
    enum class Section { ACTIVITY_FEED, GROUP }

    /** Which view of the section the tap came from. */
    enum class Origin { FEED, MORE_INFO }

    private fun sendEvent(eventName: String, key: String?, attributes: Map<String, String> = emptyMap()) {
        val event = AnalyticsEvent(eventName)
        key?.let { event.attributes["key"] = it }
        event.attributes.putAll(attributes)

        val intent = Intent(context, AnalyticsService::class.java)
        intent.putExtra("ARG_EVENT", event)
        intent.action = "ACTION_EVENT"

        // Like the other trackers: queued only when analytics is configured, otherwise dropped.
        if (appRepository.isAnalyticsUrlValid() && !configurationService.getJsonConfiguration().applicationId.isNullOrEmpty()) {
            JobIntentService.enqueueWork(context, AnalyticsService::class.java, 12, intent)
        } else {
            LogHub.instance.logWarning("PostTracker", "AnalyticsService Disabled: $intent")
        }
    }
}
