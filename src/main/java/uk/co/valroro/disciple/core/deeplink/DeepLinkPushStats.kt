/*
 * Holds the notification counts of a push payload, built from a Gson JsonObject by the companion's
 * create, which reads each field through the JsonExtensions getters. Absent keys leave the three
 * nullable counts and calculatedAt null, while newActivitiesCount and totalNotificationsCount fall
 * back to 0.
 */
package uk.co.valroro.disciple.core.deeplink

import com.google.gson.JsonObject

class DeepLinkPushStats(
        val unreadPostCounts: UnreadPostCounts = UnreadPostCounts(),
        val totalCount: Int? = null,
        val pendingFriendRequests: Int? = null,
        val unreadMessages: Int? = null,
        val newActivitiesCount: Int = 0,
        val totalNotificationsCount: Int = 0,
        val calculatedAt: String? = null
)
{
    companion object {
        const val JSON_POST_UNREAD_COUNT_TS       = "unread_post_counts"
        const val JSON_TOTAL_COUNT                = "total_notifications_count"
        const val JSON_FRIENDS_REQ_COUNT          = "friend_requests_count"
        const val JSON_MSG_UNREAD_COUNT           = "unread_messages_count"
        const val JSON_NEW_ACTIVITIES_COUNT       = "newActivitiesCount"
        /**
         * This is a different key from JSON_TOTAL_COUNT. The snake_case total fills the nullable
         * totalCount, and this camelCase key fills the non-null totalNotificationsCount.
         */
        const val JSON_TOTAL_NOTIFICATIONS_COUNT  = "totalNotificationsCount"
        const val JSON_CALCULATED_AT              = "calculatedAt"

        fun create(json: JsonObject?) : DeepLinkPushStats {
            // getUnreadPosts never returns null, so this fallback applies only when json itself is
            // null.
            return DeepLinkPushStats(
                    json?.getUnreadPosts(JSON_POST_UNREAD_COUNT_TS)
                            ?: UnreadPostCounts()
                    , json?.getInt(JSON_TOTAL_COUNT)
                    , json?.getInt(JSON_FRIENDS_REQ_COUNT)
                    , json?.getInt(JSON_MSG_UNREAD_COUNT)
                    , json?.getInt(JSON_NEW_ACTIVITIES_COUNT) ?: 0
                    , json?.getInt(JSON_TOTAL_NOTIFICATIONS_COUNT) ?: 0
                    , json?.getString(JSON_CALCULATED_AT)
            )
        }
    }
}
