/*
 * Turns a parsed deep link into an in-app navigation. execute first reports a notification-opened
 * analytics event when the arguments carry an id. It then looks up a handler for args.type in the
 * executors map and calls it with the navigation target, the arguments and whether the app had
 * been dead. Most handlers call straight into deepLinkHandler() or navigationHandler(). The post
 * and wall handlers first fetch the group over the network, pick the immersive or regular screen
 * from its layout, and keep their subscriptions in compositeDisposable. The create overloads build
 * DeepLinkArguments from a push JSON object or a URL, and sendGcmToView and isViewAttached
 * delegate to the notification hub.
 */
package uk.co.valroro.disciple.core.deeplink

import android.os.Build
import io.reactivex.Observable as m_2
import com.google.gson.Gson
import com.google.gson.JsonObject
import core.either.Either
import io.reactivex.disposables.CompositeDisposable as b_2
import membership.MembershipApi as MembersService
import app.account2.NotificationHub
import app.posts.service.PostService
import uk.co.valroro.disciple.core.deeplink.DeepLinkRequestType.*
import uk.co.valroro.disciple.core.repository.analytics.AnalyticsRepository
import uk.co.valroro.disciple.core.repository.analytics.model.EventType
import uk.co.valroro.disciple.core.service.analytics.dto.EventDto
import uk.co.valroro.disciple.core.service.config.dto.VersionCode

/**
 * postsService is used only by posts; membersService by posts and walls (and so by fanWalls and
 * groups); the hub only by sendGcmToView and isViewAttached; analyticsRepository only in execute,
 * which also sends versionCode as a string with each tracked open.
 */
class DeepLinkExecutor(
        @VersionCode private val versionCode: Int,
        private val postsService: PostService,
        private val membersService: MembersService,
        private val accountNotificationsRepository: NotificationHub,
        private val analyticsRepository: AnalyticsRepository
) {

    /**
     * Collects the Rx subscriptions that posts and walls start.
     */
    private val compositeDisposable = b_2()

    /**
     * Dispatch table from request type to handler. Every handler shares the (navigation,
     * arguments, appWasDead) signature, so execute can invoke any entry the same way. FAN_WALLS
     * and GROUPS reuse walls, PROFILE and USERS resolve the same way, and UNKNOWN opens the
     * landing screen just as LANDING_SECTION does.
     */
    private val executors = mapOf(
            LIVE to this::live,
            HTTP to this::http,
            POSTS to this::posts,
            WALLS to this::walls,
            ONEFEED to this::onefeed,
            FAN_WALLS to this::fanWalls,
            GROUPS to this::groups,
            IMMERSIVE to this::immersive,
            PURCHASES_PREMIUM to this::purchasesPremium,
            PROFILE to this::profile,
            MUSIC to this::music,
            ARCHIVE to this::archive,
            EVENTS to this::events,
            FRIENDS to this::friends,
            MESSAGES to this::messages,
            MEMBERS to this::membersDirectory,
            ARTICLES to this::articles,
            HASH_TAGS to this::hashTags,
            USERS to this::users,
            GROUP_DASHBOARD to this::groupDashboard,
            LANDING_SECTION to this::landingSection,
            SEARCH to this::search,
            SEARCH_MEMBERS to this::searchMembers,
            LANDING_SECTION to this::landingSection,
            UNKNOWN to this::unknown
    )

    /**
     * Tracking runs before dispatch and whether or not the type has a handler, so an opened
     * notification is counted even when no screen opens.
     */
    fun execute(deepLinkNavigation: DeepLinkNavigation, appWasDead: Boolean, args: DeepLinkArguments) {
        // if id then send info to tracking api
        args.id?.let {
            val props = HashMap<String, String>()
            props.put("push_notification_id", it)
            // The event is stamped with the current time in milliseconds and the
            // notification-opened event type; its only property is the push notification id.
            val eventDto = EventDto("", props, System.currentTimeMillis(), EventType.NOTIFICATIONNS_OPENED.value)
            // The app version code and the device SDK level are sent as strings.
            analyticsRepository.sendEventWithoutId(eventDto, versionCode.toString(), Build.VERSION.SDK_INT.toString())
        }

        // A type with no entry in executors gives null here, so nothing is invoked and the link is
        // dropped after tracking.
        executors[args.type]?.invoke(deepLinkNavigation, args, appWasDead)
    }

    private fun live(navigation: DeepLinkNavigation, arguments: DeepLinkArguments, appWasDead: Boolean) {
        // The second path segment, when present, becomes the position; for example, path params
        // [a, b] give b, and a single segment gives null.
        val position = if (arguments.path.params.size > 1) arguments.path.params[1] else null
        navigation.deepLinkHandler().openLive(false, position)
    }

    private fun http(navigation: DeepLinkNavigation, arguments: DeepLinkArguments, appWasDead: Boolean) {
        // The whole path is turned back into a string so the web view loads the link itself;
        // shareable passes through unchanged.
        navigation.deepLinkHandler().openWebView(arguments.path.toString(), arguments.shareable)
    }

    private fun posts(navigation: DeepLinkNavigation, arguments: DeepLinkArguments, appWasDead: Boolean) {
        // Without an id there is nothing to fetch, so the handler returns before any network call.
        val id: Long = arguments.params.id ?: return
        // Only the Post params variant carries a comment id; other variants leave it null, so the
        // post itself opens.
        val commentId = (arguments.params as? DeepLinkParams.Post)?.commentId
        // The post is fetched only to learn its group, whose layout then picks the screen. A post
        // error is rewrapped as Either.Left, so both switchMap branches emit the same type, and
        // the subscriber only prints failures from either request.
        compositeDisposable.add(postsService.getPost(id.toString())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                // load the group the post belongs to
                .switchMap { either ->
                    either.foldTo(
                            { basicError -> m_2.just(Either.Left(basicError)) },
                            { postResponse ->
                                val groupKey = postResponse.post.group?.key!!
                                // The group request delivers on the main thread, so a successful
                                // result reaches the navigation calls in subscribe on the main
                                // thread.
                                membersService.getGroup(groupKey)
                                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            }
                    )
                }
                .subscribe { either ->
                    either.fold(
                            { e -> e.exception?.printStackTrace() },
                            { groupResponse ->
                                if (groupResponse.group.layout == "immersive")
                                    // An immersive group takes priority over everything else:
                                    // neither the post nor any comment opens, only the group. A
                                    // null group key is replaced with an empty string.
                                    navigation.deepLinkHandler().openGroupImmersive(groupResponse.group.key ?: "", appWasDead)
                                else if (commentId != null)
                                    // Otherwise a comment id opens that comment within the post;
                                    // both ids are passed as strings.
                                    navigation.deepLinkHandler().openComment("$id", commentId, appWasDead)
                                else
                                    navigation.deepLinkHandler().openPost("$id", appWasDead)
                            }
                    )
                }
        )
    }

    /**
     * Only Wall params are handled; any other variant, or a Wall with a null key, does nothing.
     */
    private fun walls(navigation: DeepLinkNavigation, arguments: DeepLinkArguments, appWasDead: Boolean) {
        (arguments.params as? DeepLinkParams.Wall)?.let { wall ->
            val key = wall.key
            if (key == null) return
            // As in posts, the fetched group's layout chooses between the immersive and standard
            // group screens, and a failure is only printed.
            compositeDisposable.add(membersService.getGroup(key)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe { either ->
                        either.fold(
                                { e -> e.exception?.printStackTrace() },
                                { group ->
                                    if (group.group.layout == "immersive")
                                        // The key from the link is used here, not the key in the
                                        // response.
                                        navigation.deepLinkHandler().openGroupImmersive(key, appWasDead)
                                    else
                                        navigation.deepLinkHandler().openGroup(key, appWasDead)
                                }
                        )
                    }
            )
        }
    }

    private fun onefeed(navigation: DeepLinkNavigation, arguments: DeepLinkArguments, appWasDead: Boolean) = navigation.deepLinkHandler().openOneFeed(appWasDead)
    /**
     * Fan walls and groups go through the same group lookup as walls.
     */
    private fun fanWalls(navigation: DeepLinkNavigation, arguments: DeepLinkArguments, appWasDead: Boolean) = walls(navigation, arguments, appWasDead)
    private fun groups(navigation: DeepLinkNavigation, arguments: DeepLinkArguments, appWasDead: Boolean) = walls(navigation, arguments, appWasDead)
    /**
     * Unlike walls, this opens the immersive screen directly without fetching the group, so the
     * layout is never checked.
     */
    private fun immersive(navigation: DeepLinkNavigation, arguments: DeepLinkArguments, appWasDead: Boolean) {
        (arguments.params as? DeepLinkParams.Wall)?.key?.let {
            navigation.deepLinkHandler().openGroupImmersive(it, appWasDead)
        }
    }

    private fun purchasesPremium(navigation: DeepLinkNavigation, arguments: DeepLinkArguments, appWasDead: Boolean) = navigation.deepLinkHandler().openPremium(appWasDead)
    /**
     * Path segments 2 and 3 select a badge. For segments [a, id, "badges", k], the friend's
     * account opens at badge k. Without a badge key, an id opens the plain friend account, and no
     * id falls back to startAccountActivity.
     */
    private fun profile(navigation: DeepLinkNavigation, arguments: DeepLinkArguments, appWasDead: Boolean) {
        val profileId = arguments.params.id
        val isBadge = arguments.path.params.getOrNull(2) == "badges"
        val badgeKey = arguments.path.params.getOrNull(3)
        when {
            isBadge && badgeKey != null -> navigation.navigationHandler().startFriendAccountActivity(profileId, badgeKey = badgeKey)
            profileId != null -> navigation.navigationHandler().startFriendAccountActivity(profileId)
            else -> navigation.navigationHandler().startAccountActivity()
        }
    }

    /**
     * A track id opens that track; without one the music pager opens.
     */
    private fun music(navigation: DeepLinkNavigation, arguments: DeepLinkArguments, appWasDead: Boolean) {
        val id = arguments.params.id
        if (id != null) navigation.deepLinkHandler().openMusicTrack(id, appWasDead)
        else navigation.navigationHandler().startMusicPagerActivity()
    }

    /**
     * Non-Archive params do nothing. Links for all content, and links without an id, open the
     * archive with -1 and the "archive" label; an id opens that item instead.
     */
    private fun archive(navigation: DeepLinkNavigation, arguments: DeepLinkArguments, appWasDead: Boolean) {

        val params = arguments.params
        if (params is DeepLinkParams.Archive) {
            if (params.allContent()) {
                navigation.deepLinkHandler().openArchive(-1, "archive", appWasDead)
            } else {
                params.id?.let { id ->
                    navigation.deepLinkHandler().openArchive(id, "", appWasDead)
                } ?: run {
                    navigation.deepLinkHandler().openArchive(-1, "archive", appWasDead)
                }
            }
        }
    }

    /**
     * Only GenericId params with an id of 0 or more open a single event. A negative or null id, or
     * any other variant, falls through to the events list.
     */
    private fun events(navigation: DeepLinkNavigation, arguments: DeepLinkArguments, appWasDead: Boolean) {
        (arguments.params as? DeepLinkParams.GenericId)?.let {
            if (it.id != null && it.id!! >= 0) {
                navigation.deepLinkHandler().openEvent(it.id!!, appWasDead)
                // Returning here keeps the events list from also opening.
                return
            }
        }

        navigation.deepLinkHandler().openEvents(appWasDead)
    }

    /**
     * Friends params with a friend id open that friend's account. Otherwise the second path
     * segment decides: "requests" calls openFM with TAB_REQUESTS, and anything else opens the
     * followers list.
     */
    private fun friends(navigation: DeepLinkNavigation, arguments: DeepLinkArguments, appWasDead: Boolean) {
        val params = arguments.params
        if (params !is DeepLinkParams.Friends || params.friendId == null) {
            if (arguments.path.params.size > 1 && arguments.path.params[1] == "requests")
                navigation.deepLinkHandler().openFM(TAB_REQUESTS, appWasDead)
            else
                navigation.deepLinkHandler().openFriendsAndFollowersFollowers()
        } else {
            navigation.navigationHandler().startFriendAccountActivity(params.friendId)
        }
    }

    /**
     * Only Messages params are handled: a conversation id opens that conversation, and otherwise
     * openFM is called with TAB_MESSAGES.
     */
    private fun messages(navigation: DeepLinkNavigation, arguments: DeepLinkArguments, appWasDead: Boolean) {
        (arguments.params as? DeepLinkParams.Messages)?.let {
            if (it.conversationId != null)
                navigation.deepLinkHandler().openFMConversation(it.conversationId)
            else
                navigation.deepLinkHandler().openFM(TAB_MESSAGES, appWasDead)
        }
    }

    private fun membersDirectory(navigation: DeepLinkNavigation, arguments: DeepLinkArguments, appWasDead: Boolean) = navigation.deepLinkHandler().openMembersDirectory(appWasDead)
    /**
     * An article link without an id opens nothing.
     */
    private fun articles(navigation: DeepLinkNavigation, arguments: DeepLinkArguments, appWasDead: Boolean) {
        arguments.params.id?.let {
            navigation.deepLinkHandler().openArticle(it, appWasDead)
        }
    }

    private fun hashTags(navigation: DeepLinkNavigation, arguments: DeepLinkArguments, appWasDead: Boolean) {
        // The hash from HashTag params is opened as a group key; other variants, or a null hash,
        // do nothing.
        arguments.params.let { if (it is DeepLinkParams.HashTag) it.hash() else null }?.let {
            navigation.deepLinkHandler().openGroup(it, appWasDead)
        }
    }

    /**
     * Resolves exactly like profile: a badge key first, then an id, then startAccountActivity.
     */
    private fun users(navigation: DeepLinkNavigation, arguments: DeepLinkArguments, appWasDead: Boolean) {
        val profileId = arguments.params.id
        val isBadge = arguments.path.params.getOrNull(2) == "badges"
        val badgeKey = arguments.path.params.getOrNull(3)
        when {
            isBadge && badgeKey != null -> navigation.navigationHandler().startFriendAccountActivity(profileId, badgeKey = badgeKey)
            profileId != null -> navigation.navigationHandler().startFriendAccountActivity(profileId)
            else -> navigation.navigationHandler().startAccountActivity()
        }
    }

    private fun groupDashboard(navigation: DeepLinkNavigation, arguments: DeepLinkArguments, appWasDead: Boolean) = navigation.deepLinkHandler().openGroupDashboard(appWasDead)
    private fun landingSection(navigation: DeepLinkNavigation, arguments: DeepLinkArguments, appWasDead: Boolean) = navigation.deepLinkHandler().openLanding(appWasDead)

    private fun search(navigation: DeepLinkNavigation, arguments: DeepLinkArguments, appWasDead: Boolean) {
        // A link without a query parameter still opens search, using an empty query.
        val query = arguments.path.queryMap["query"] ?: ""
        navigation.deepLinkHandler().openSearch(query, appWasDead)
    }

    private fun searchMembers(navigation: DeepLinkNavigation, arguments: DeepLinkArguments, appWasDead: Boolean) {
        // Same query fallback as search, but the members search opens.
        val query = arguments.path.queryMap["query"] ?: ""
        navigation.deepLinkHandler().openMembersSearch(query, appWasDead)
    }

    /**
     * Unmapped-but-known UNKNOWN links still go somewhere: the landing screen.
     */
    private fun unknown(navigation: DeepLinkNavigation, arguments: DeepLinkArguments, appWasDead: Boolean) = navigation.deepLinkHandler().openLanding(appWasDead)

    fun create(jsonObject: JsonObject): DeepLinkArguments {
        // Parsing is delegated entirely to DeepLinkArguments.create.
        return DeepLinkArguments.create(jsonObject)
    }

    /**
     * Wraps a URL in the same JSON shape a push payload has, so both sources go through one
     * parser. For example, url x with shareable true gives a root whose first key holds the string
     * {"path":"x","shareable":true}.
     */
    fun create(url: String, shareable: Boolean): DeepLinkArguments {
        val root = JsonObject()
        val payload = JsonObject()
        payload.addProperty("path", url)
        payload.addProperty("shareable", shareable)
        // the payload is stored as a JSON string under the first root key
        root.addProperty(DeepLinkArguments.JSON_ROOT_KEYS[0], Gson().toJson(payload))
        return create(root)
    }

    fun sendGcmToView(args: DeepLinkArguments) {
        // Hands the arguments to the notification hub instead of navigating here.
        accountNotificationsRepository.postDeepLink(args)
    }

    /**
     * Reads the hub's isViewAttached flag directly.
     */
    fun isViewAttached(): Boolean = accountNotificationsRepository.isViewAttached

    companion object {
        /**
         * Tab indices passed to openFM by messages and friends.
         */
        const val TAB_MESSAGES = 0
        const val TAB_REQUESTS = 2
    }

}
