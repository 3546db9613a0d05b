/*
 * Holds the app's remote configuration as a Gson-mapped object and persists it as a single JSON
 * string in private SharedPreferences, which `load` reads back into a new instance. Gson fills the
 * fields by reflection, so most of them have private setters and are only read by the rest of the
 * app. Derived getters give fixed defaults when a nested section is absent: an empty enterprise
 * URL, "0" for versions and 15 for the chat heartbeat. The upgrade decision compares `VersionDto`
 * values that the caller passes in, rather than the stored strings.
 */
package uk.co.valroro.disciple.core.service.config.dto

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color

import com.google.gson.Gson

import uk.co.valroro.disciple.core.repository.app.ForceUpgradeListener.ForceUpgradeType
import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto
import uk.co.valroro.disciple.core.service.messaging.dto.PubnubChannelNamesDto

open class ConfigurationDto {

    /**
     * Read from outside only through `groupsDashboardImage`.
     */
    private var magazineImage: CommonImageVersionsDto? = null
    var archiveSearchEnabled = false
        private set
    var invitationLinkActivityFeedEnabled = false
        private set
    var artistLongName: String? = null
        private set
    var invitationLinkMoreMenuEnabled = false
        private set
    var artistShortName: String? = null
        private set
    var premiumAuthorisationEnabled = false
        private set
    var stickerPacksEnabled = false
        private set
    var maxChatUsers = 0
        private set
    var locationCheckInterval = 0.toLong()
        private set
    var musicStreamingServiceEnabled = false
    var loginUsingMagicLinks = false
        private set
    var registrationInvitationOnly = false
        private set
    var newMembersInActivityFeed = false
        private set
    var subscriptionsEnabled = false
        private set
    var gifUploadEnabled = false
        private set
    var soundcloudUrl: String? = null
        private set
    var emailConfirmationEnabled = false
        private set
    var spotifyUrl: String? = null
        private set
    var livestreamPremiumRequired = false
        private set
    var friendsMessagingEnabled = false
        private set
    var emailNotificationsEnabled = false
        private set
    var urlIcons: UrlIconsDto? = null
    var forcedTrialEnabled = false
    var legal: LegalDto? = null
        private set
    /**
     * Values must be colour strings that `Color.parseColor` accepts, because `coloursAsList`
     * converts every entry.
     */
    val colors: Map<String, String> = HashMap()
    val navigation: List<SectionDto> = mutableListOf()
    var homeNavigationItem: SectionDto? = null
        private set
    var threadedCommentsEnabled = false

    private var livestreamingUrls: LiveStreamingUrls? = null
    private var livestreamChat: LivestreamChatDto? = null
    var livestream: Livestream? = null
    var products: ProductsDto? = null
    open var pubnub: PubnubChannelNamesDto? = null
    var iap: IapDto = IapDto()
    private var minSupportedVersion: MinSupportedVersion? = null
    private var analytics: Analytics? = null
    var youtubeUrl: String? = null
    var storeUrl: String? = null
    var facebookUrl: String? = null
    var twitterUrl: String? = null
    var instagramUrl: String? = null
    var hashtags: HashTags? = null
    private var enterpriseDistribution: EnterpriseDistribution? = null
    /**
     * Private and read only by `toString`, so it affects nothing else in this class.
     */
    private val alwaysSendPnWhenLiveStreaming = true

    val coloursAsList: List<Pair<String, Int>>
        get() {
            // Builds a new list on each access. For example, an entry ("primary", "#FF0000")
            // becomes ("primary", opaque red as an ARGB int), and an unparseable value makes
            // `parseColor` throw IllegalArgumentException.
            val colorsForViewSettings = mutableListOf<Pair<String, Int>>()
            // An empty map gives an empty list, never null.
            if (!colors.isEmpty()) {
                for (entry in colors.entries) {
                    colorsForViewSettings += Pair(entry.key, Color.parseColor(entry.value))
                }
            }

            return colorsForViewSettings
        }

    // Enterprise builds are also asked for a soft upgrade when a newer enterprise version exists
    fun getForceUpdateType(isEnterpriseBuild: Boolean, currentVersion: VersionDto, enterpriseVersion: VersionDto, minSupportedVersion: VersionDto): ForceUpgradeType {
        // A build below the minimum is always HARD, whatever the enterprise version. For example,
        // an enterprise build at 1.2 with minimum 1.0 and enterprise 1.3 gets SOFT, while a
        // non-enterprise build at 1.2 gets NONE, because non-enterprise builds can only get NONE
        // or HARD.
        if (isEnterpriseBuild) {
            if (currentVersion >= minSupportedVersion) {
                if (currentVersion >= enterpriseVersion) {
                    return ForceUpgradeType.NONE
                } else {
                    return ForceUpgradeType.SOFT
                }
            } else {
                return ForceUpgradeType.HARD
            }
        } else {
            if (currentVersion >= minSupportedVersion) {
                return ForceUpgradeType.NONE
            } else {
                return ForceUpgradeType.HARD
            }
        }
    }

    fun getLiveStreamHoldingMessage(): String? {
        // Returns null both when the livestream section is missing and when it has no holding
        // message.
        return if (livestream != null && livestream!!.holdingMessage != null) livestream!!.holdingMessage else null
    }

    fun getHdForId(id: String?): String {
        // A null id is looked up as an empty string, and a missing URL section gives "" rather
        // than null.
        return livestreamingUrls?.getHdForId(id ?: "") ?: ""
    }

    val groupsDashboardImage: CommonImageVersionsDto?
        get() = magazineImage


    fun save(context: Context) {
        val gson = Gson()
        // Serialises the whole object, private fields included, under `KEY`, replacing any earlier
        // copy. `apply` updates the in-memory preferences at once and writes to disk in the
        // background.
        getSprefs(context).edit().putString(KEY, gson.toJson(this)).apply()
    }

    override fun toString(): String {
        // Shows the derived enterprise URL and version and the hashtag flag in place of the raw
        // nested sections.
        return "Configuration{" +
                "enterpriseUrl=" + enterpriseUrl +
                "enterpriseVersion=" + enterpriseVersion +
                "iap=" + iap +
                ", youtubeUrl='" + youtubeUrl + '\''.toString() +
                ", storeUrl='" + storeUrl + '\''.toString() +
                ", facebookUrl='" + facebookUrl + '\''.toString() +
                ", twitterUrl='" + twitterUrl + '\''.toString() +
                ", soundcloudUrl='" + soundcloudUrl + '\''.toString() +
                ", instagramUrl='" + instagramUrl + '\''.toString() +
                ", spotifyUrl='" + spotifyUrl + '\''.toString() +
                ", artistShortName='" + artistShortName + '\''.toString() +
                ", artistLongName='" + artistLongName + '\''.toString() +
                ", products=" + products +
                ", minSupportedVersion=" + minSupportedVersion +
                ", premiumAuthorisationEnabled=" + premiumAuthorisationEnabled +
                ", subscriptionsEnabled=" + subscriptionsEnabled +
                ", forcedTrialEnabled=" + forcedTrialEnabled +
                ", maxChatUsers=" + maxChatUsers +
                ", pubnub=" + pubnub +
                ", livestreamingUrls=" + livestreamingUrls +
                ", magazineImage=" + magazineImage +
                ", livestreamChat=" + livestreamChat +
                ", livestreamPremiumRequired" + livestreamPremiumRequired +
                ", musicStreamingServiceEnabled=" + musicStreamingServiceEnabled +
                ", livestream=" + livestream +
                ", alwaysSendPnWhenLiveStreaming=" + alwaysSendPnWhenLiveStreaming +
                ", gifUploadEnabled=" + gifUploadEnabled +
                ", stickerPacksEnabled=" + stickerPacksEnabled +
                ", emailConfirmationEnabled=" + emailConfirmationEnabled +
                ", hashTagsEnabled=" + (hashtags != null && hashtags!!.enabled) +
                ", analytics=" + analytics +
                '}'.toString()
    }

    fun areNewMembersInActivityFeedEnabled(): Boolean {
        return newMembersInActivityFeed
    }

    /**
     * Both analytics getters return null when the analytics section is absent.
     */
    fun getAnalyticsAppId(): String? {
        return if (analytics == null) null else analytics!!.id
    }

    fun getAnalyticsUrl(): String? {
        return if (analytics == null) null else analytics!!.url
    }

    /**
     * False when the hashtags section is missing.
     */
    val areHashtagsEnabled: Boolean
        get() = hashtags != null && hashtags!!.enabled

    inner class Analytics {
        val id: String = ""
        var url: String = ""

        override fun toString(): String {
            return url
        }

    }

    class Livestream {
        var holdingMessage: String? = null
    }

    inner class HashTags {

        var enabled: Boolean = false
    }

    inner class EnterpriseDistribution {

        var androidInstallUrl: String? = null
        var androidInstallVersion: String? = null
    }

    val enterpriseUrl: String
        get() = if (enterpriseDistribution != null && enterpriseDistribution!!.androidInstallUrl != null) enterpriseDistribution!!.androidInstallUrl!! else ""

    val enterpriseVersion: String
        get() = if (enterpriseDistribution != null && enterpriseDistribution!!.androidInstallVersion != null) enterpriseDistribution!!.androidInstallVersion!! else "0"

    fun getMinSupportedVersion(): String {
        return minSupportedVersion?.android ?: "0"
    }

    fun isEmailConfirmationEnabled(): Boolean {
        return emailConfirmationEnabled
    }

    fun isEmailNotificationEnabled(): Boolean {
        return emailNotificationsEnabled
    }

    val heartbeatInterval: Int
        get() = if (livestreamChat != null) livestreamChat!!.heartbeatInterval else DEFAULT_LIVESTREAMCHAT_HEARTBEAT_INTERVAL

    companion object {
        /**
         * The same key is used by both `save` and `load`, so changing it leaves earlier saved data
         * unread.
         */
        const val KEY = "JSON"
        private const val DEFAULT_LIVESTREAMCHAT_HEARTBEAT_INTERVAL = 15

        fun load(context: Context): ConfigurationDto? {
            // Gson returns null when no string is stored, so the result is null before the first
            // `save`. Malformed JSON makes Gson throw instead.
            val sp = getSprefs(context)
            val gson = Gson()
            return gson.fromJson(sp.getString(KEY, null), ConfigurationDto::class.java)
        }

        fun getSprefs(context: Context): SharedPreferences {
            // The file name is the class's fully qualified name, which keeps `save` and `load` on
            // the same preferences file.
            return context.getSharedPreferences(ConfigurationDto::class.java.name, Context.MODE_PRIVATE)
        }
    }

}
