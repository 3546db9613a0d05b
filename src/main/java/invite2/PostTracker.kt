/*
 * Turns each tracking call into an AnalyticsEvent named after the action and hands it to
 * AnalyticsService as queued background work. Every method funnels into sendEvent. sendEvent puts
 * the optional key (tracking id, session id, post id, folder id or screen name) under the
 * attribute "key" and merges in string attributes; numbers, booleans and enums are converted with
 * toString or name. Whether anything is sent is decided per event from the app and configuration
 * repositories, so no event is buffered for later.
 */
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

    /** The search screen was opened; the search events of that visit carry its session id. */
    fun trackSearchScreen(sessionId: String) = sendEvent("search-view", sessionId)

    /**
     * This three-string overload of trackMemberClick is the search one: sessionId becomes the key,
     * and the account id and keyword become attributes. The Section and Origin overload sends no
     * key.
     */
    fun trackMemberClick(sessionId: String, accountId: String, searchedKeyword: String) = sendEvent("search-member-click", sessionId, mapOf("account_id" to accountId, "keyword" to searchedKeyword))

    fun trackHashtagClick(sessionId: String, searchedKeyword: String, hashtag: String) = sendEvent("search-hashtag-click", sessionId, mapOf("keyword" to searchedKeyword, "hashtag" to hashtag))

    fun trackArticleClick(sessionId: String, articleId: String, searchedKeyword: String) = sendEvent("search-article-click", sessionId, mapOf("article_id" to articleId, "keyword" to searchedKeyword))

    fun trackSeeAllMembersClick(sessionId: String, searchedKeyword: String, position: String) = sendEvent("search-see-all-members-click", sessionId, mapOf("keyword" to searchedKeyword, "position" to position))

    fun trackSeeAllArticlesClick(sessionId: String, searchedKeyword: String, position: String) = sendEvent("search-see-all-articles-click", sessionId, mapOf("keyword" to searchedKeyword, "position" to position))

    /** A member was tapped in the members search. */
    fun trackMemberSearchClick(sessionId: String, accountId: String, searchedKeyword: String) = sendEvent("search-members-member-click", sessionId, mapOf("account_id" to accountId, "keyword" to searchedKeyword))

    /** An article was tapped in the articles search (screenName). */
    fun trackSearchResultClick(screenName: String, articleId: String, searchedKeyword: String) = sendEvent("search-result-click", screenName, mapOf("article_id" to articleId, "keyword" to searchedKeyword))

    /** An archive folder (its id) was opened. */
    fun track(folderId: String) = sendEvent("archive-folder-open", folderId)
    /** A post's video (or the ad before it, itemId) started, ended or stopped after seconds. */
    fun trackPlaybackStarted(postId: Long, itemId: Long, videoId: Long, isAd: Boolean) =
        sendEvent("video-playback-start", postId.toString(), playback(itemId, videoId, isAd))

    /**
     * Same attributes as the start event; only the event name differs.
     */
    fun trackPlaybackEnded(postId: Long, itemId: Long, videoId: Long, isAd: Boolean) =
        sendEvent("video-playback-end", postId.toString(), playback(itemId, videoId, isAd))

    /**
     * Adding a pair to the playback map yields a new map with seconds as a fourth attribute.
     * Example: post 7, item 3, video 9, not an ad, 12 seconds sends key "7" with item_id "3",
     * video_id "9", ad "false" and seconds "12".
     */
    fun trackPlaybackStopped(postId: Long, itemId: Long, videoId: Long, isAd: Boolean, seconds: Long) =
        sendEvent("video-playback-stop", postId.toString(), playback(itemId, videoId, isAd) + ("seconds" to seconds.toString()))

    /**
     * The attribute map shared by the playback events; every value is turned into a string.
     */
    private fun playback(itemId: Long, videoId: Long, isAd: Boolean) =
        mapOf("item_id" to itemId.toString(), "video_id" to videoId.toString(), "ad" to isAd.toString())

    /** Where a tracked list is shown. */
    enum class Section { ACTIVITY_FEED, GROUP }

    /** Which view of the section the tap came from. */
    enum class Origin { FEED, MORE_INFO }

    /**
     * A null key adds no "key" attribute. The attributes are added after it, so one named "key"
     * would replace it.
     */
    private fun sendEvent(eventName: String, key: String?, attributes: Map<String, String> = emptyMap()) {
        val event = AnalyticsEvent(eventName)
        key?.let { event.attributes["key"] = it }
        event.attributes.putAll(attributes)

        val intent = Intent(context, AnalyticsService::class.java)
        // The event travels as an intent extra, so AnalyticsEvent must be Parcelable or
        // Serializable. The extra name and action must match what AnalyticsService looks for.
        intent.putExtra("ARG_EVENT", event)
        intent.action = "ACTION_EVENT"

        // Like the other trackers: queued only when analytics is configured, otherwise dropped.
        if (appRepository.isAnalyticsUrlValid() && !configurationService.getJsonConfiguration().applicationId.isNullOrEmpty()) {
            // JobIntentService requires one job id per service class, so every enqueue for
            // AnalyticsService has to use 12.
            JobIntentService.enqueueWork(context, AnalyticsService::class.java, 12, intent)
        } else {
            // A dropped event is only logged, with the intent printed; it is not kept for when
            // analytics becomes available.
            LogHub.instance.logWarning("PostTracker", "AnalyticsService Disabled: $intent")
        }
    }
}
