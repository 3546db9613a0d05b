/*
 * Classifies a DeepLinkPath into one request type from its first one or two segments, using exact,
 * case-sensitive string matches. Any Absolute path is HTTP whatever its segments. Otherwise the
 * first segment picks the type, and the second segment matters only for "purchases" and "search".
 */
package uk.co.valroro.disciple.core.deeplink

enum class DeepLinkRequestType {
    LIVE,
    HTTP,
    POSTS,
    WALLS,
    ONEFEED,
    FAN_WALLS,
    GROUPS,
    IMMERSIVE,
    PURCHASES_PREMIUM,
    PROFILE,
    MUSIC,
    ARCHIVE,
    EVENTS,
    FRIENDS,
    MESSAGES,
    MEMBERS,
    ARTICLES,
    SEARCH,
    SEARCH_MEMBERS,
    HASH_TAGS,
    USERS,
    LANDING_SECTION,
    GROUP_DASHBOARD,
    UNKNOWN;

    companion object {
        fun create(path: DeepLinkPath) : DeepLinkRequestType {
            val pLevel0 = path.safeParamNoQuery(0)
            val pLevel1 = path.safeParamNoQuery(1)

            // For example, the segments "search", "members" give SEARCH_MEMBERS, and "search",
            // "tags" give SEARCH. "purchases" followed by anything other than "premium" gives
            // UNKNOWN. "archive" and "folders" both map to ARCHIVE. An unlisted or differently
            // cased first segment, such as "Live", gives UNKNOWN.
            return when(path) {
                is DeepLinkPath.Absolute -> HTTP
                else -> when (pLevel0) {
                    "live" -> LIVE
                    "posts" -> POSTS
                    "walls" -> WALLS
                    "fanwalls" -> FAN_WALLS
                    "groups" -> GROUPS
                    "immersive" -> IMMERSIVE
                    "onefeed" -> ONEFEED
                    "purchases" -> when (pLevel1) {
                        "premium" -> PURCHASES_PREMIUM
                        else -> UNKNOWN
                    }
                    "profile" -> PROFILE
                    "music" -> MUSIC
                    "archive" -> ARCHIVE
                    "folders" -> ARCHIVE
                    "events" -> EVENTS
                    "friends" -> FRIENDS
                    "messages" -> MESSAGES
                    "members" -> MEMBERS
                    "articles" -> ARTICLES
                    "search" -> when (pLevel1) {
                        "members" -> SEARCH_MEMBERS
                        else -> SEARCH
                    }
                    "hashtags" -> HASH_TAGS
                    "landingsection" -> LANDING_SECTION
                    "users" -> USERS
                    "groupdashboard" -> GROUP_DASHBOARD
                    else -> UNKNOWN
                }
            }
        }
    }
}
