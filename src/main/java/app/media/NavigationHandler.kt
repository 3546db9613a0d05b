/*
 * Turns each request for a screen into one of three moves on the held FragmentActivity. An
 * activity opens as an explicit intent through start, optionally clearing the task. A graph
 * destination opens through openDestination, which does nothing when the graph lacks the id, and a
 * deep-link uri opens through navigate. Many public methods are aliases that forward to another
 * one, so the behaviour lives in a few private helpers. The handler keeps no state beyond the
 * activity and looks up the nav controller on every call, so a handler built before the graph is
 * set works once it is.
 */
package app.media

import app.feed.FeedSource
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.core.os.bundleOf
import app.dialog.showActivityDialog
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavDeepLinkRequest
import androidx.navigation.NavOptions
import app.ui.findNavController2
import app.picker.PickRequestCode
import app.video.player.ScaleMode
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import uk.co.valroro.activity.MagicLinkCodeActivity
import uk.co.valroro.activity.MagicLinkEmailActivity
import uk.co.valroro.activity.MainActivity
import uk.co.valroro.activity.PasswordresetActivity
import uk.co.valroro.activity.StartupActivity
import uk.co.valroro.actionbar.LeftIconMode
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.disciple.core.deeplink.INavigationHandler
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.kernel.model.entity.CustomUserField
import uk.co.valroro.disciple.core.kernel.model.entity.CustomValue
import uk.co.valroro.disciple.core.service.config.dto.LegalDto
import uk.co.valroro.disciple.core.service.config.dto.OnboardingWebviewDto
import uk.co.valroro.domain.account.UpdateAccountActivity
import uk.co.valroro.domain.events.EventViewFragment
import uk.co.valroro.domain.friendsandfollowers.FriendsListType
import uk.co.valroro.domain.members.list.MembersFragment
import uk.co.valroro.domain.register.RegisterUserActivity
import uk.co.valroro.domain.wall.WallFragmentV2
import uk.co.valroro.domain.wall.immersive.WallPagerImmersiveFragment
import uk.co.valroro.domain.webview.WebViewFragment
import uk.co.valroro.domain.welcome.OnboardingWebActvity
import uk.co.valroro.domain.welcome.TermsPolicyActivity
import uk.co.valroro.domain.welcome.WelcomeImageActivity
import uk.co.valroro.domain.welcome.WelcomeVideoActivity
import uk.co.valroro.feature.archive.ui.ArchiveFolderFragment
import uk.co.valroro.odins.R

/**
 * The app router of one activity: opens the app's screens, each activity by an intent carrying the
 * extras that activity reads, and in-app destinations through the activity's navigation graph.
 */
class NavigationHandler(private val activity: FragmentActivity) : INavigationHandler {

    /**
     * Each factory builds a new handler around the activity and none caches one; since a handler
     * holds only the activity, handlers built for the same activity behave the same.
     */
    companion object {
        fun create(activity: FragmentActivity): NavigationHandler = NavigationHandler(activity)

        fun from(activity: FragmentActivity): NavigationHandler = create(activity)

        /**
         * As an operator, this lets callers write NavigationHandler[activity].
         */
        operator fun get(activity: FragmentActivity): NavigationHandler = create(activity)

        fun forActivity(activity: FragmentActivity): NavigationHandler = create(activity)
    }

    /**
     * The same router, under the name the sign-in and deep-link screens use.
     */
    object AppRouterProvider {
        /**
         * from and provide both build a new handler through the companion's create.
         */
        fun from(activity: FragmentActivity): NavigationHandler = create(activity)

        fun provide(activity: FragmentActivity): NavigationHandler = create(activity)
    }

    /**
     * Copies extras into an explicit intent for target. With clearTask the flags become NEW_TASK
     * plus CLEAR_TASK, so the existing task's activities are finished and target becomes the
     * task's root. Otherwise no flags are set and target opens on top of the caller.
     */
    private fun start(target: Class<*>, extras: Bundle? = null, clearTask: Boolean = false) {
        val intent = Intent(activity, target)
        extras?.let { intent.putExtras(it) }
        if (clearTask) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        activity.startActivity(intent)
    }

    /**
     * Navigates the current navigation graph to a deeplink:// destination; without a graph, or
     * with no destination matching the link, nothing happens.
     */
    private fun navigate(link: String) {
        val navController = activity.findNavController2() ?: return
        try {
            // The uri is matched against the deep links the graph declares, not against
            // destination ids, so a link needs a declared entry in the graph to open anything.
            navController.navigate(NavDeepLinkRequest.Builder.fromUri(Uri.parse(link)).build())
        } catch (e: IllegalArgumentException) {
            // no destination in the graph matches the link
        }
    }

    // region start flow

    fun openWelcomeImage() = start(WelcomeImageActivity::class.java)

    /**
     * createArguments takes the url before the scale mode, the reverse of this method's parameter
     * order.
     */
    fun openWelcomeVideo(mode: ScaleMode, url: String, isStream: Boolean) =
        start(WelcomeVideoActivity::class.java, WelcomeVideoActivity.createArguments(url, mode, isStream))

    /**
     * showAgreeButton defaults to true, so callers get the agree button unless they pass false.
     */
    fun openTermsPolicy(
        legalType: TermsPolicyActivity.LegalType,
        legal: LegalDto?,
        startup: Boolean,
        showAgreeButton: Boolean = true
    ) = start(TermsPolicyActivity::class.java, TermsPolicyActivity.createArguments(legalType, legal, startup, showAgreeButton))

    /**
     * offset and isSignUpWebPage reach the activity through createArguments, together with the web
     * view data.
     */
    fun openOnboardingWeb(data: OnboardingWebviewDto, offset: Int, isSignUpWebPage: Boolean) =
        start(OnboardingWebActvity::class.java, OnboardingWebActvity.createArguments(data, offset, isSignUpWebPage))

    /**
     * Apps that log in with magic links ask for the email first; the others open the register and
     * log-in screen.
     */
    fun openLoginOrRegister(loginUsingMagicLinks: Boolean) {
        if (loginUsingMagicLinks) {
            start(MagicLinkEmailActivity::class.java)
        } else {
            // The class started is RegisterUserActivity.EntryPoint, with no extras.
            start(RegisterUserActivity.EntryPoint::class.java)
        }
    }

    /**
     * The email goes to the code screen through createExtras.
     */
    fun openMagicLinkCode(email: String) =
        start(MagicLinkCodeActivity::class.java, MagicLinkCodeActivity.createExtras(email))

    /**
     * email may be null; the bundle comes from PasswordresetActivity.bundleFor.
     */
    fun openPasswordReset(email: String?) =
        start(PasswordresetActivity::class.java, PasswordresetActivity.bundleFor(email))

    /**
     * The third argument clears the task, so the profile form becomes the task's only activity and
     * back from it cannot return to the sign-in screens.
     */
    fun openUpdateAccount(firstName: String?, lastName: String?) =
        start(UpdateAccountActivity.EntryPoint::class.java, UpdateAccountActivity.createExtras(firstName, lastName), true)

    /**
     * The deep link travels as JSON under "PN", which the main screen reads when it resumes.
     */
    fun openMainScreen(deepLinkArguments: DeepLinkArguments?, clearTask: Boolean) {
        // The bundle is sent even when empty. Only the deep link's root is serialised, so anything
        // else in DeepLinkArguments does not reach the main screen.
        val extras = Bundle()
        deepLinkArguments?.let { extras.putString("PN", Gson().toJson(it.root)) }
        start(MainActivity.EntryPoint::class.java, extras, clearTask)
    }

    /**
     * After signing in, an account that has not completed onboarding completes its profile first;
     * every other account goes to the main screen.
     */
    fun navigateAfterSignIn(account: Account, avatarUrl: String?) {
        // For example, an account whose isOnboardingCompleted() returns false opens the update
        // form prefilled with its first and last names. A completed account gets the main screen
        // with no deep link and a cleared task.
        if (!account.isOnboardingCompleted()) {
            openUpdateAccount(account.firstName, account.lastName)
        } else {
            openMainScreen(null, true)
        }
    }

    /**
     * A deep link that resolves to an account takes the same route as a fresh sign-in.
     */
    fun handleAccountDeepLink(account: Account, values: String?) = navigateAfterSignIn(account, values)

    /**
     * Ends a log-out: the task is replaced by the start screen.
     */
    fun complete() {
        // Clearing the task drops every screen of the signed-in session, so back cannot return to
        // any of them.
        start(StartupActivity.EntryPoint::class.java, null, true)
        activity.finish()
    }

    /** After the app's data is gone (a deleted account): the task is replaced by the start screen. */
    fun restartToStartup() = complete()

    // endregion

    // region in-app destinations

    fun openWebLink(url: String?) {
        // A null url opens nothing. Otherwise buttons, zoom, sharing and the loading indicator are
        // on, extLinksInBrowser is off and there is no share title.
        url?.let { openWebLinkWithOptions(it, true, true, true, false, true, null) }
    }

    /**
     * Opens the page in the in-app web view when the graph has one, otherwise in the browser.
     */
    fun openWebLinkWithOptions(
        url: String,
        showButtons: Boolean,
        allowZoom: Boolean,
        showSharing: Boolean,
        extLinksInBrowser: Boolean,
        showLoading: Boolean,
        shareTitle: String?
    ) {
        val navController = activity.findNavController2()
        // The safe calls send two cases to the browser branch: a missing controller, and a graph
        // without the web view destination.
        if (navController?.graph?.findNode(R.id.webViewFragment) != null) {
            // The last argument is true exactly when shareTitle is null or empty; the other
            // options pass through unchanged.
            navController.navigate(
                R.id.webViewFragment,
                WebViewFragment.createArguments(url, showButtons, allowZoom, showSharing, extLinksInBrowser, showLoading, shareTitle, shareTitle.isNullOrEmpty())
            )
        } else {
            // Any installed app that handles ACTION_VIEW for the uri may take it.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    /**
     * The web view under the options deep links name; it opens like openWebLink.
     */
    fun openWebView(
        url: String,
        needCloseButton: Boolean,
        needToolbar: Boolean,
        showNotifications: Boolean,
        isClearable: Boolean,
        isSessionAuth: Boolean,
        internalDeepLink: String,
        openInBrowser: Boolean = false
    ) = openWebLink(url)

    /**
     * Opens a destination of the graph with its arguments; a destination that is not in the graph
     * (its screen is not in the build yet) does nothing.
     */
    private fun openDestination(destinationId: Int, args: Bundle? = null, options: NavOptions? = null) {
        val navController = activity.findNavController2() ?: return
        // args and options pass through unchanged, with null meaning none. The graph is looked up
        // on every call, so the graph the activity holds at that moment decides.
        if (navController.graph.findNode(destinationId) != null) {
            navController.navigate(destinationId, args, options)
        }
    }

    /**
     * The followers or followed users of a user, with the given tab selected.
     */
    fun openFriendsPager(userId: Long, displayName: String, type: FriendsListType) =
        openDestination(R.id.friendsPagerFragment, bundleOf("USER_ID" to userId, "USERNAME" to displayName, "TAB" to type))

    /**
     * The conversation id goes in the bundle as a Long under "ID".
     */
    fun openConversation(conversationId: Long) = openDestination(R.id.chatFragment, bundleOf("ID" to conversationId))

    fun openMembersDirectory() = openDestination(R.id.membersDirectoryFragment)

    /**
     * The members directory's filters (FiltersActivity); applying them answers request 2341, on
     * which the directory reloads.
     */
    fun openMembersFilters() =
        activity.startActivityForResult(Intent(activity, uk.co.valroro.domain.members.filters.FiltersActivity::class.java), 2341)

    fun openSettings() = openDestination(R.id.userSettingsFragment)

    /**
     * Without an accountId the destination opens with no arguments. With one, the id is put as a
     * String under "USER_ID", a key where openFriendsPager puts a Long.
     */
    fun openAccountSettings(accountId: String? = null) =
        openDestination(R.id.accountSettingsFragment, accountId?.let { bundleOf("USER_ID" to it) })

    fun openNotificationPreferences() = openDestination(R.id.notificationSettingsFragment)

    fun openEmailDigestSettings() = openDestination(R.id.emailsSettingsFragment)

    /**
     * The profile editor, with the account's custom field values and the fields it may fill.
     */
    fun openEditAccount(customValues: ArrayList<CustomValue>, customFields: ArrayList<CustomUserField>) =
        openDestination(R.id.editAccountActivity, bundleOf("values" to customValues, "fields" to customFields))

    // region main-screen tabs (menu, messages, notifications, home)

    /**
     * A group's wall by key; opened from the post editor (a post made in another group), it takes the editor's place.
     */
    fun openGroupWall(groupKey: String?) = openDestination(R.id.wallFragment,
        WallFragmentV2.createGroupArgs(groupKey, LeftIconMode.BACK, false), NavOptions.Builder().setPopUpTo(R.id.postOnWallFragment, true).build())

    /**
     * The wall id is used as the group key.
     */
    fun openWall(wallId: String?) = openGroupWall(wallId)

    /** A group's info: its membership, join and leave, and its members (GroupInfoFragment). */
    fun openGroupInfo(groupKey: String?) =
        openDestination(R.id.groupInfoFragment, bundleOf("ARG_GROUP_KEY" to groupKey, "ARG_USE_CLOSE_BUTTON" to false))

    /** A members list of a group (or a post's likers, an event's guests), of the given type. */
    fun openMembers(id: String, name: String?, type: MembersFragment.ListType) =
        openDestination(R.id.membersFragment, MembersFragment.createArguments(id, name, 0L, type, null))

    /** Back one destination in the current tab. */
    fun navigateUp() = activity.findNavController2()?.navigateUp()

    /**
     * After leaving a hidden group, which the user can no longer see: a warning, and its OK goes
     * back to the tab's first screen (with clearTop at once, without waiting for the OK).
     */
    fun openSecretGroupWarning(clearTop: Boolean) {
        // popBackStack with inclusive false removes everything above the graph's start destination
        // and keeps the start itself; with no controller the lambda does nothing.
        val backToStart = { activity.findNavController2()?.run { popBackStack(graph.startDestination, false) } }
        // With clearTop the pop runs before the dialog appears, and the OK pops once more from
        // wherever the tab is at that moment.
        if (clearTop) backToStart()
        activity.showActivityDialog {
            message = activity.getString(R.string.secret_group_left_warning)
            setPositiveText(activity.getString(R.string.ok_button))
            // The controller is looked up again when OK is tapped, so the pop acts on the graph
            // the activity has then.
            setPositiveListener { backToStart() }
        }.show()
    }

    /** A member's profile, from a list of the user with id userId. */
    fun navigateToAccount(friendId: Long, userId: Long?) = navigateToAccountById(friendId, userId)

    /**
     * The group picker of the post editor (SelectGroupActivity), with the group posted to so far
     * selected; the chosen group comes back to the activity's result as SELECT_GROUP.
     */
    fun openGroupSelector(group: Group) {
        // The activity is named by its class-name string, so renaming or moving
        // SelectGroupActivity means updating this string too.
        val intent = Intent().setClassName(activity, "uk.co.valroro.domain.groupselect.SelectGroupActivity")
            .putExtra("GROUP", group)
        // The request code is the ordinal of SELECT_GROUP, so reordering PickRequestCode changes
        // the code the activity's result handling receives.
        activity.startActivityForResult(intent, PickRequestCode.SELECT_GROUP.ordinal)
    }

    /**
     * A null wallId is passed on as an empty string.
     */
    fun openImmersiveWallPager(wallId: String?) =
        openDestination(R.id.wallPagerImmersiveFragment, WallPagerImmersiveFragment.newArgs(wallId.orEmpty()))

    /**
     * A member's profile, like startFriendAccountActivity; userId is the id of the list's owner.
     */
    fun navigateToAccountById(friendId: Long, userId: Long?) = startFriendAccountActivity(friendId, true, null, null)

    /**
     * archiveFolderId may be null and is passed on as it is, next to the numeric folderId.
     */
    fun openArchiveFolder(archiveFolderId: String?, folderId: Long, isHomeScreen: Boolean, addToBackStack: Boolean) =
        openDestination(R.id.archiveFolderFragment, ArchiveFolderFragment.createArguments(archiveFolderId, folderId, isHomeScreen))

    /**
     * The web page under the name the menu uses; it opens like openWebView.
     */
    fun openWebPage(
        url: String,
        needCloseButton: Boolean,
        needToolbar: Boolean,
        showNotifications: Boolean,
        isClearable: Boolean,
        isSessionAuth: Boolean,
        internalDeepLink: String
    ) = openWebView(url, needCloseButton, needToolbar, showNotifications, isClearable, isSessionAuth, internalDeepLink)

    /**
     * The invite screen (deeplink://invite), when the graph has it.
     */
    fun openInviteFriends() = navigate("deeplink://invite")

    /**
     * A conversation; the title (its members' names) is shown by the chat screen from the
     * conversation itself.
     */
    fun openChat(conversationId: Long, title: String? = null) = openConversation(conversationId)

    /**
     * The members of a party conversation.
     */
    fun openConversationMembers(members: List<uk.co.valroro.disciple.core.kernel.model.entity.Friend>) =
        openDestination(R.id.conversationMembersFragment, uk.co.valroro.domain.messages.ConversationMembersFragment.createArguments(members))

    /**
     * The new conversation screen; x and y are the centre of the view it was opened from.
     */
    fun openNewConversation(x: Int, y: Int) = openDestination(R.id.conversationCreateFragment)

    /**
     * A chat with a friend: their one-to-one conversation, started as the new-conversation screen
     * starts it (the backend gives back an existing one), through the main screen's repository.
     */
    fun navigateToChat(friendId: Long, accountId: Long) {
        // Only a MainActivity supplies the repository and the disposables used below; from any
        // other activity the call does nothing.
        val main = activity as? MainActivity ?: return
        // The subscription joins MainActivity's disposables, so it is disposed with them rather
        // than with this handler. Results are observed on the main thread, where the navigation in
        // openChat runs. A failed lookup, the left side of fold, opens nothing, and a found
        // conversation opens by its id converted with toLong().
        main.disposables.add(main.conversationsRepository.getConversationsByIds(listOf(friendId))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result -> result.fold({}, { openChat(it.id.toLong()) }) })
    }

    /** The notification centre (the notifications tab's screen). */
    fun openNotifications(activityId: String?) = openDestination(R.id.navigation_notifications)

    /**
     * The system settings of this app's notifications.
     */
    fun openNotificationSettings() {
        // The package extra tells the system settings which app's notification page to open.
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
        activity.startActivity(intent)
    }

    // endregion

    fun openSearch() = navigate("deeplink://search")

    /** The posts with this hashtag (its wall). */
    fun openHashtagSearch(hashtag: String?) = openPageWithTitle(hashtag.orEmpty())

    /** Every member matching the query (the search's "see all" of members). */
    fun openMemberSearch(query: String?, sessionId: String) = openDestination(R.id.searchMembersFragment,
        uk.co.valroro.domain.search.SearchMembersFragment.createArguments(query, sessionId))

    /** Every article of the archive matching the query (the search's "see all" of articles). */
    fun openArticleSearch(query: String?, sessionId: String) = openDestination(R.id.searchArticlesFragment,
        uk.co.valroro.domain.search.SearchArticlesFragment.newInstance(query, sessionId))

    /** An article (an archive file) in the article screen, titled by its name, at its url when it has one. */
    fun openArticle(articleId: Long, showCommentsBar: Boolean, title: String, url: String?) = openDestination(R.id.articleFragment,
        uk.co.valroro.domain.article.ArticleFragment.createArguments(articleId, showCommentsBar, title, url))

    // region events and images

    fun openEventView(eventId: String) =
        openDestination(R.id.eventViewFragment, EventViewFragment.createArguments(eventId))

    /**
     * The members going to an event; userId is the current account's id.
     */
    fun openEventMembers(eventId: String, userId: Long, title: String) = openDestination(
        R.id.membersFragment,
        MembersFragment.createArguments(eventId, title, userId, MembersFragment.ListType.EVENT, title)
    )

    /**
     * The images at these urls in the image viewer, starting at the one at position.
     */
    fun openImageViewer(urls: ArrayList<String>, position: Int, allowDownload: Boolean) {
        // The viewer is named by class-name string, like the group picker. The urls go under
        // "url", the start position under "index" and the download switch under "allowDownload".
        val intent = Intent().setClassName(activity, "uk.co.valroro.domain.image.ImageViewActivity")
            .putStringArrayListExtra("url", urls)
            .putExtra("index", position)
            .putExtra("allowDownload", allowDownload)
        // Started without a request code, so nothing comes back from the viewer.
        activity.startActivity(intent)
    }

    /**
     * A post and its comments (the post's comments button).
     */
    fun openPostComments(postId: Long, scrollToComments: Boolean) = openDestination(R.id.commentsFragment,
        uk.co.valroro.domain.post.CommentsFragmentV2.createArgs(postId, scrollToCommentsSection = scrollToComments, contentKind = app.comments2.ContentKind.POST))

    /**
     * The comments of an article's asset.
     */
    fun openArticleComments(assetId: Long, title: String?) =
        openDestination(R.id.commentsFragment, bundleOf("ID" to assetId, "title" to title))

    /**
     * Only this alias defaults allowDownload to true; openImageViewer needs it passed.
     */
    fun openImageGallery(paragraphImages: ArrayList<String>, index: Int, allowDownload: Boolean = true) =
        openImageViewer(paragraphImages, index, allowDownload)

    /**
     * One image in the image viewer, at the first of its versions.
     */
    fun openImage(imageVersions: uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2) =
        openImageViewer(arrayListOf(imageVersions.images?.firstOrNull()?.baseUrl.orEmpty()), 0, true)

    // endregion

    // region posts

    /**
     * A hashtag's wall: the posts with the hashtag, under its title, with its follow button.
     */
    fun openPageWithTitle(hashtag: String) = openDestination(R.id.wallFragment,
        WallFragmentV2.createGroupWallArgs(Group.create(hashtag), LeftIconMode.BACK).apply { putString("ARG_GROUP_KEY", hashtag) })

    /**
     * The accounts that liked a post, listed for the current account (userId).
     */
    fun openAccountProfile(postId: String, userId: Long) =
        openDestination(R.id.membersFragment, MembersFragment.createArguments(postId, null, userId, MembersFragment.ListType.LIKES, null))

    // endregion

    fun openMusicPlayer() = startMusicPagerActivity()

    /** A post's video, after its ad when it may have one. */
    fun openVideo(videoId: Long, checkForAds: Boolean, postId: Long, liked: Boolean, callToActionEnabled: Boolean) =
        openDestination(R.id.videoPlayerFragment, uk.co.valroro.domain.video.VideoPlayerFragment2.newArgs(videoId, checkForAds, postId, liked, callToActionEnabled))

    /** An album's tracks. */
    fun openMusicTrack(album: uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum) =
        openDestination(R.id.musicTrackFragment, uk.co.valroro.domain.music.trackview.MusicTrackFragment.createArguments(album))

    /** The music player, which plays the track and the ones after it in its album. */
    fun openMusicPlayerForTrack(track: uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTrack, resumeOnStart: Boolean) =
        openDestination(R.id.musicPlayerFragment, uk.co.valroro.domain.music.player.MusicPlayerFragment.createArguments(track, resumeOnStart))

    /**
     * The same check-then-navigate as openDestination, with no arguments or options.
     */
    override fun startMusicPagerActivity() {
        val navController = activity.findNavController2() ?: return
        if (navController.graph.findNode(R.id.musicPagerFragment) != null) {
            navController.navigate(R.id.musicPagerFragment)
        }
    }

    override fun startAccountActivity() {
        // Setting selectedItemId acts like a tap on the profile item, so the bottom navigation's
        // own listener does the navigation. Through the safe call, an activity without
        // R.id.bottom_nav_view ignores the call.
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view)?.selectedItemId = R.id.profile
    }

    /**
     * The id travels as a String. A null id leaves out both USER_ID and WALL_TYPE, so the
     * destination gets only the badge key, when one is given.
     */
    override fun startFriendAccountActivity(id: Long?, addToBackStack: Boolean, source: String?, badgeKey: String?) {
        val navController = activity.findNavController2() ?: return
        // Another user's profile is the FRIEND wall (FriendProfileViewModel), keyed by USER_ID.
        val args = Bundle().apply { id?.let { putString("USER_ID", it.toString()); putString("WALL_TYPE", FeedSource.FRIEND.name) } }
        badgeKey?.let { args.putString("BADGE_KEY", it) }
        // There is no findNode check here, so the graph must contain navigation_profile;
        // NavController.navigate throws IllegalArgumentException for an id it cannot resolve.
        navController.navigate(R.id.navigation_profile, args)
    }

    // endregion
}
