/*
 * WallFactory builds the view model graph for a wall screen from a navigation Bundle. createWall
 * reads the group key, group, badge key and user id from the bundle. It creates one MessagePoster,
 * one Disposables and one WallWidgetPresenter, and wraps the presenter in WallListenerDelegate. It
 * then builds the shared sub view models and passes them to one of three screen view models,
 * chosen by FeedSource. The controller, post manager and disposables instances are shared by the
 * presenter, the sub view models and the screen model, so they all act on the same state.
 * WallListenerDelegate forwards every controller callback and stream to the presenter, except
 * image clicks on posts that have required plans.
 */
package app.feed

import haptics.HapticFeedback
import app.feed.HashtagFollowViewModel as FollowHashtagViewModel
import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import account.AccountRepository
import app.account2.NotificationHub
import app.cache.PostCache
import app.conversation2.ConversationRepository
import app.disposable.Disposables
import app.dotmenu.DotMenuController
import app.dotmenu.DotMenuItem
import app.friend.FriendAccountRepository
import app.friends4.FriendProfileViewModel
import app.friends4.GroupDetailViewModel
import app.groups.GroupRepository
import app.hashtags2.HashtagRepository
import app.messages.MessagePoster
import app.picker.PickRequestCode
import app.posts2.PostApi
import app.posts2.PostImageLink
import app.posts2.PostMedia
import app.posts2.WallPost
import app.ui.attrs.getCustomThemeFromContext
import app.wall.WallFeedController
import app.wall.WallPostViewModel
import app.wall2.ExternalLink as ExternalLink2
import app.wall2.WallWidgetPresenter
import app.wall3.EditPostData
import app.wall3.VideoOpenData
import author.AuthorViewModel
import avatar.AvatarWidgetViewModel
import billing5.PaywallSource
import billing7.SubscriptionRepository
import io.reactivex.subjects.PublishSubject as b_2
import subscription.SubscriptionViewModel
import invite2.PostTracker
import button.ButtonState
import button.ButtonWidgetVM as ButtonWidgetViewModel
import playback2.PlaybackSession
import poll.PollViewModel
import link.LinkViewModel
import uk.co.valroro.actionbar.LeftIconMode
import uk.co.valroro.analytics.AnalyticsEventsFacade
import uk.co.valroro.analytics.FeedType
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.MembershipType
import uk.co.valroro.disciple.core.kernel.model.value.UserMembership
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.posts.model.entity.ShareLink
import events.EventBus
import friendrequest.FriendRequestsRepository

/**
 * Holds only the injected dependencies as read-only properties; each createWall call builds a
 * fresh, independent graph from them, so two screens never share a presenter, post manager or
 * disposables.
 */
class WallFactory(
    val context: Application,
    val analyticsEventsFacade: AnalyticsEventsFacade,
    val postsV2Cache: PostCache,
    val heptic: HapticFeedback,
    val subscriptionRepository: SubscriptionRepository,
    val appRepository: AppRepository,
    val postsRepository: PostApi,
    val groupsRepository: GroupRepository,
    val accountRepository: AccountRepository,
    val accountNotificationsRepository: NotificationHub,
    val discipleEventBus: EventBus,
    val hashtagsRepository: HashtagRepository,
    val localDataStorage: PlaybackSession,
    val friendAccountRepository: FriendAccountRepository,
    val conversationsRepository: ConversationRepository,
    val friendRequestRepository: FriendRequestsRepository,
    val postTracker: PostTracker,
    val subscriptionVM: SubscriptionViewModel,
    val getPaywall: PaywallSource
) {
    /**
     * Builds the hashtag follow view model used as the action bar. When navigationArgs is null or
     * lacks a key, it falls back to LeftIconMode.BACK and a non top level screen.
     */
    internal fun createActionBar(
        groupKey: String,
        navigationArgs: Bundle?
    ): FollowHashtagViewModel {
        // The nullable cast lets a missing key give null, which the Elvis operator turns into
        // BACK.
        val leftIconMode = navigationArgs
            ?.getSerializable("ARG_LEFT_ICON_MODE") as LeftIconMode?
            ?: LeftIconMode.BACK
        // Bundle.getBoolean already returns false for a missing key; the Elvis fallback covers
        // only a null bundle.
        val isTopLevelScreen = navigationArgs?.getBoolean("ARG_IS_TOP_LEVEL") ?: false

        return FollowHashtagViewModel(
            context,
            hashtagsRepository,
            groupKey,
            isTopLevelScreen,
            leftIconMode
        )
    }

    /**
     * The declared return type is GroupFeedViewModel, so every branch below yields that type or a
     * subtype of it. Every sub view model is created before the branch is chosen, so all three
     * screen types get the same set.
     */
    fun createWall(navigationArgs: Bundle?, wallType: FeedSource): GroupFeedViewModel {
        // An absent key gives an empty string, which still reaches the presenter, the sub view
        // models, the action bar and the posts view model as the group key.
        val groupKey = navigationArgs?.getString("ARG_GROUP_KEY") ?: ""
        val groupFromNavArgs = resolveGroup(navigationArgs)
        // Left nullable on purpose; only the ACCOUNT and FRIEND screen models receive it.
        val badgeKey = navigationArgs?.getString("BADGE_KEY")
        // Only the FRIEND branch reads this; without USER_ID it passes an empty string.
        val userId = navigationArgs?.getString("USER_ID")?:""

        // The presenter gets only postManager.message. The posts sub view model and the screen
        // model get the whole MessagePoster.
        val postManager = MessagePoster.create()

        // The presenter reaches this instance through a lambda, and the screen model receives it
        // directly, so disposing it through either clears the same container.
        val disposables = Disposables.create()
        // Feed type and detail flag are fixed to a group, non-detail wall whatever wallType is
        // chosen.
        val wallWidgetPresenter = WallWidgetPresenter(
            analyticsEventsFacade,
            postsV2Cache,
            subscriptionVM,
            postManager.message,
            { disposables },
            postsRepository,
            accountRepository,
            isDetailView = false,
            feedType = FeedType.group,
            groupKey = groupKey
        )
        // The sub view models and the posts view model take this delegate as their
        // WallFeedController, so post interactions from any of them end up in the one presenter.
        val wallFeedController = WallListenerDelegate(wallWidgetPresenter)

        // Resolved once here and reused by the posts view model, whereas the post_text style is
        // looked up inside createPostsViewModel on each call.
        val resId = context.getCustomThemeFromContext().resourceId("post_detail")

        // Like the next sub view models, this one receives groupFromNavArgs, which is null when
        // the bundle carries neither "onefeed" nor ARG_GROUP.
        val subFeaturesViewModel = GroupNewMembersViewModel(
            groupKey,
            groupsRepository,
            appRepository,
            wallFeedController,
            postTracker,
            groupFromNavArgs
        )

        val digestEmailSubscriptionViewModel = DigestEmailSubscriptionViewModel(
            appRepository,
            accountRepository,
            groupFromNavArgs
        )

        val groupListViewModel = GroupListViewModel(
            groupsRepository,
            groupFromNavArgs,
            wallFeedController,
            accountNotificationsRepository
        )

        val hashtagViewModel = createActionBar(groupKey, navigationArgs)

        // The invitation card flag is read once at creation; later feature changes do not reach
        // this view model.
        val canShowInvite = appRepository.appFeatures().invitationFeedCard()
        val inviteWallViewModel = InviteWallViewModel(canShowInvite)

        val groupWallVm = GroupWallViewModel()

        val groupFeedHeaderVm = GroupHeaderWallViewModel()

        // Deferred so that only the chosen branch builds a posts view model. The argument becomes
        // isMyFeed: true for ACCOUNT and FRIEND, false for FEED.
        val localPostsViewModel = { singleWall: Boolean ->
            createPostsViewModel(groupKey, wallFeedController, resId, groupFromNavArgs, postManager, singleWall)
        }

        // A when used as an expression with no else branch, so these three cases cover every
        // FeedSource value.
        return when(wallType) {
            FeedSource.ACCOUNT -> {
                // The screen model's group key comes from the account, not from the bundle. For
                // example, postable groups [g1, g2] give "g1", while no account or an empty list
                // gives "". The sub view models above still use the bundle's groupKey.
                val account = accountRepository.getCurrentAccount()
                GroupDetailViewModel(
                    subscriptionRepository,
                    appRepository,
                    groupsRepository,
                    accountRepository,
                    discipleEventBus,
                    localDataStorage,
                account?.postableGroups?.firstOrNull()?.key?:"",
                groupFromNavArgs,
                badgeKey,
                wallFeedController,
                subscriptionVM,
                localPostsViewModel(true),
                subFeaturesViewModel,
                digestEmailSubscriptionViewModel,
                groupListViewModel,
                hashtagViewModel,
                inviteWallViewModel,
                groupWallVm,
                groupFeedHeaderVm, postManager, disposables, true
                )
            }
            // The only branch that passes the bundle's groupKey to the screen model itself, with
            // isMyFeed = false.
            FeedSource.FEED -> {
                GroupFeedViewModel(
                    subscriptionRepository,
                    groupsRepository,
                    accountRepository,
                    discipleEventBus,
                    localDataStorage,
                    subscriptionVM,
                    wallFeedController,
                    localPostsViewModel(false),
                    subFeaturesViewModel,
                    digestEmailSubscriptionViewModel,
                    groupListViewModel,
                    hashtagViewModel,
                    inviteWallViewModel,
                    groupWallVm,
                    groupFeedHeaderVm, postManager, disposables, groupKey, isMyFeed = false
                ,groupFromNavArgs)
            }
            // The friend profile receives both the userId and the bundle's groupKey and group,
            // plus the repositories for friends, conversations and friend requests.
            FeedSource.FRIEND -> {
                FriendProfileViewModel(
                    context,
                    subscriptionRepository,
                    appRepository,
                    groupsRepository,
                    accountRepository,
                    discipleEventBus,
                    localDataStorage,
                    friendAccountRepository,
                    conversationsRepository,
                    friendRequestRepository,
                    userId,
                    badgeKey,
                subscriptionVM,
                    wallFeedController,
                    localPostsViewModel(true),
                    subFeaturesViewModel,
                    digestEmailSubscriptionViewModel,
                    groupListViewModel,
                    hashtagViewModel,
                    inviteWallViewModel,
                    groupWallVm,
                    groupFeedHeaderVm, postManager, disposables,
                    groupKey,
                    groupFromNavArgs,
                    true
                )
            }
        }
    }

    /**
     * Returns the placeholder for the "onefeed" key, otherwise the parcelable under ARG_GROUP, and
     * null for a null bundle. For example, ARG_GROUP_KEY = "abc" with no ARG_GROUP gives null.
     */
    fun resolveGroup(navigationArgs: Bundle?): Group? {
        val groupFromNavArgs = when {
            // The combined feed has no stored group, so a public placeholder group is built for it
            navigationArgs?.getString("ARG_GROUP_KEY") == "onefeed" ->
                Group(
                    membershipType = MembershipType.PUBLIC,
                    membershipStatus = UserMembership.MEMBER,
                    onefeed = true
                )
            // getParcelable returns null when ARG_GROUP is absent, so a bundle with only a group
            // key still yields no Group.
            navigationArgs != null -> navigationArgs.getParcelable<Group>("ARG_GROUP")
            else -> null
        }
        return groupFromNavArgs
    }

    /**
     * The isMyFeed flag comes from the singleWall argument of the lambda in createWall. The posts
     * view model also gets the paywall source and the application context.
     */
    fun createPostsViewModel(groupKey: String,
                             wallFeedController: WallFeedController,
                             resId: Int,
                             groupFromNavArgs: Group?,
                             postManager: MessagePoster,
                             isMyFeed: Boolean): PostsSubViewModel {
        // The post_text style is looked up on every call, unlike resId, which the caller resolves
        // once.
        val postTextResource =  context.getCustomThemeFromContext().resourceId("post_text")

        return PostsSubViewModel(
            postsRepository,
            groupKey,
            heptic,
            wallFeedController,
            resId,
            postTextResource,
            groupFromNavArgs,
            postManager,
            isMyFeed,
            getPaywall,
            context
        )
    }

    /**
     * Implements WallFeedController by handing each callback and stream to the presenter
     * unchanged. The one branch is in onImageClicked.
     */
    class WallListenerDelegate(val presenter: WallWidgetPresenter) : WallFeedController {
        override fun onExpandChanged(wallWidgetVM: WallPostViewModel, expanded: Boolean) {
            presenter.onExpandChanged(wallWidgetVM, expanded)
        }

        override fun onLinkClicked(wallWidgetVM: WallPostViewModel, linkWidgetVM: LinkViewModel) {
            presenter.onLinkClicked(wallWidgetVM, linkWidgetVM)
        }

        override fun onImageClicked(wallWidgetVM: WallPostViewModel, allImages: List<PostMedia>,postImageLink: PostImageLink,
                                    imagePosition: Int) {
            // Posts locked behind required plans open the "more" flow instead of the image viewer
            if (wallWidgetVM.post?.hasRequiredPlans() == true) {
                // Goes through this delegate's own onMoreClicked, which forwards to
                // presenter.onMoreClicked, so a locked image click behaves like tapping "more".
                onMoreClicked(wallWidgetVM)
            } else {
                // A null post makes the safe call yield null, which is not true, so posts without
                // a loaded post still open the image viewer.
                presenter.onImageClicked(wallWidgetVM,allImages,postImageLink, imagePosition)
            }
        }

        override fun onLikeClicked(wallWidgetVM: WallPostViewModel) {
            presenter.onLikeClicked(wallWidgetVM)
        }

        override fun onCommentClicked(wallWidgetVM: WallPostViewModel) {
            presenter.onCommentClicked(wallWidgetVM)
        }

        override fun onShareClicked(wallWidgetVM: WallPostViewModel) {
            presenter.onShareClicked(wallWidgetVM)
        }

        /**
         * preventItemOverlap may be null and is passed through as is, together with the anchor
         * coordinates, without any default applied.
         */
        override fun onMenuOpened(
            activity: Activity,
            wallWidgetVM: WallPostViewModel,
            dotMenuWidgetVM: DotMenuController,
            item: DotMenuItem,
            preventItemOverlap: Boolean?,
            anchor: IntArray,
        ) {
            presenter.onMenuOpened(activity, wallWidgetVM, dotMenuWidgetVM, item, preventItemOverlap, anchor)
        }

        override fun onMenuItemSelected(wallWidgetVM: WallPostViewModel, dotMenuWidgetVM: DotMenuController) {
            presenter.onMenuItemSelected(wallWidgetVM, dotMenuWidgetVM)
        }

        override fun onButtonClicked(wallWidgetVM: WallPostViewModel) {
            presenter.onButtonClicked(wallWidgetVM)
        }

        override fun onButtonTapped(wallWidgetVM: WallPostViewModel, buttonWidgetVM: ButtonWidgetViewModel) {
            presenter.onButtonTapped(wallWidgetVM, buttonWidgetVM)
        }

        /**
         * The chosen option id is forwarded as a Long with no range check here.
         */
        override fun onPollVoted(wallWidgetVM: WallPostViewModel, pollWidgetVM: PollViewModel, pollOption: Long) {
            presenter.onPollVoted(wallWidgetVM,pollWidgetVM,pollOption)
        }

        override fun onHashtagClicked(wallWidgetVM: WallPostViewModel, hashTag: String) {
            presenter.onHashtagClicked(wallWidgetVM, hashTag)
        }

        override fun onPollSelected(wallWidgetVM: WallPostViewModel, selectedOption: Long) {
            presenter.onPollSelected(wallWidgetVM, selectedOption)
        }

        override fun onMoreClicked(wallWidgetVM: WallPostViewModel) {
            presenter.onMoreClicked(wallWidgetVM)
        }

        override fun onFollowAuthor(wallWidgetVM: WallPostViewModel, author: AuthorViewModel) {
            presenter.onFollowAuthor(wallWidgetVM, author)
        }

        override fun onUnfollowAuthor(wallWidgetVM: WallPostViewModel, author: AuthorViewModel) {
            presenter.onUnfollowAuthor(wallWidgetVM, author)
        }

        override fun onDotMenuClicked(wallWidgetVM: WallPostViewModel) {
            presenter.onDotMenuClicked(wallWidgetVM)
        }

        override fun attachAuthorVm(avatarWidgetVm: AvatarWidgetViewModel) {
            presenter.attachAuthorVm(avatarWidgetVm)
        }

        /**
         * Each stream getter reads the presenter's property on every access instead of caching it,
         * so subscribers always reach the presenter's current subject.
         */
        override val hashtagsStream: b_2<Pair<ArrayList<String>, Int>> get() {return presenter.hashtagsStream}

        override val reactionStream: b_2<Triple<Long, Boolean, PickRequestCode>> get() {return presenter.reactionStream}

        override val paragraphStream: b_2<ExternalLink2> get() {return presenter.paragraphStream}

        override val timestampStream: b_2<Long> get() { return presenter.timestampStream }

        override val timestampsStream: b_2<Long> get() { return presenter.timestampsStream }

        /**
         * The only stream exposed as LiveData rather than a PublishSubject, so it is observed with
         * a lifecycle owner instead of being subscribed to.
         */
        override val menuVmStream: LiveData<PostImageLink> get() {return presenter.menuVmStream}

        override val shareLinkStream: b_2<Pair<WallPostViewModel, ShareLink>> get() { return presenter.shareLinkStream }

        override val errorStream: b_2<String> get() {return presenter.errorStream}

        override val titleStream: b_2<String> get() {
            return presenter.titleStream
        }

        override val dotMenuStream: b_2<VideoOpenData> get() {
            return presenter.dotMenuStream
        }

        override val textStream: b_2<String> get() {
            return presenter.textStream
        }

        override val hashtagStream: b_2<String> get() {
            return presenter.hashtagStream
        }

        override val socialStream: b_2<EditPostData> get() {
            return presenter.socialStream
        }

        override val pollStream: b_2<String> get() {
            return presenter.pollStream
        }

        /**
         * The paywall stream carries a Triple of a string, a flag and a ButtonState, exactly as
         * the presenter emits it.
         */
        override val paywallStream: b_2<Triple<String,Boolean, ButtonState>> get() {
            return presenter.paywallStream
        }

        /**
         * The last forwarded stream; like the others, it adds no buffering, so a PublishSubject
         * only delivers posts emitted after a subscriber attaches.
         */
        override val postStream: b_2<WallPost> get() {
            return presenter.postStream
        }
    }
}
