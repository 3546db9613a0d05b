/*
 * Shows one user's profile as a feed, reusing the group-detail screen it extends: a header card
 * for the user, a custom-fields card, a badges item and the user's posts. The user record arrives
 * through loadCurrentUser into friendLiveData, and every card derived from it is rebuilt from that
 * one value whenever it changes. Taps on the header's author widget go to the follow, block,
 * request, report and conversation actions. Each action subscribes to a repository, hands its
 * disposable to requestTrash, reports the outcome as text through titleSubject, and usually ends
 * by calling loadCurrentUser again so the header shows the new relationship state.
 */
package app.friends4

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import account.AccountRepository
import app.apierror.ApiError
import app.conversation2.ConversationRepository
import app.disposable.Disposables
import app.feed.DigestEmailSubscriptionViewModel
import app.feed.GroupHeaderWallViewModel
import app.feed.GroupListViewModel
import app.feed.GroupNewMembersViewModel
import app.feed.GroupWallViewModel
import app.feed.HashtagFollowViewModel
import app.feed.InviteWallViewModel
import app.feed.PostsSubViewModel
import app.feed2.FeedItem
import app.feed2.appendFeedAtPosition
import app.friend.FriendAccountRepository
import app.groups.GroupRepository
import app.messages.MessagePoster
import app.profile.AccountViewModel
import app.profile.AuthorWidgetListener
import app.wall.WallFeedController
import billing7.SubscriptionRepository
import core.either.Either
import core.either.combineWith
import core.either.hasNoValue
import events.EventBus
import friendrequest.FriendRequestsRepository
import friendrequest.ReportUserRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import playback2.PlaybackSession
import subscription.SubscriptionViewModel
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.odins.R

/**
 * userId is passed to some repository calls as a string and to others as userId.toLong(), so
 * cancelling, accepting, ignoring or sending a request and starting a conversation need a numeric
 * id; a non-numeric one throws NumberFormatException inside those methods before any request
 * starts.
 */
class FriendProfileViewModel internal constructor(
    context: Application,
    subscriptionRepository: SubscriptionRepository,
    appRepository: AppRepository,
    groupsRepository: GroupRepository,
    accountRepository: AccountRepository,
    discipleEventBus: EventBus,
    localDataStorage: PlaybackSession,
    private val friendAccountRepository: FriendAccountRepository,
    private val conversationsRepository: ConversationRepository,
    private val friendRequestRepository: FriendRequestsRepository,
    private val userId: String,
    displayName: String?,

    // Sub View Models...
    subscriptionVM: SubscriptionViewModel,
    feedController: WallFeedController,
    postsSubVM: PostsSubViewModel,
    membersCardSubVM: GroupNewMembersViewModel,
    digestEmailCardSubVM: DigestEmailSubscriptionViewModel,
    groupsCardSubVM: GroupListViewModel,
    actionbarSubVM: HashtagFollowViewModel,
    inviteCardSubVM: InviteWallViewModel,
    groupHeaderSubVM: GroupWallViewModel,
    groupRequestMembershipSubVm: GroupHeaderWallViewModel,
    messagePipe: MessagePoster,
    requestTrash: Disposables,
    groupKey: String,
    group: Group?,
    readOnly: Boolean

) : GroupDetailViewModel(
    subscriptionRepository,
    appRepository,
    groupsRepository,
    accountRepository,
    discipleEventBus,
    localDataStorage,
    groupKey,
    group,
    displayName,
    feedController,
    subscriptionVM,
    postsSubVM,
    membersCardSubVM,
    digestEmailCardSubVM,
    groupsCardSubVM,
    actionbarSubVM,
    inviteCardSubVM,
    groupHeaderSubVM,
    groupRequestMembershipSubVm,
    messagePipe,
    requestTrash,
    readOnly

) {

    // The constructor parameters are kept as private properties here because this class reads them
    // after construction: the context for toast strings, the app repository for the messaging flag
    // and the disposable holder for every subscription.
    private val appContext = context
    private val appRepository = appRepository
    private val requestTrash = requestTrash

    // Holds the most recently loaded user and stays empty until loadCurrentUser first succeeds, so
    // any read of displayName before then gives null.
    private val friendLiveData = MutableLiveData<Friend>()

    // LiveData.map only runs while the result is observed, and it runs again for each new friend
    // value.
    private val friendCardLiveData =
        friendLiveData.map {
            // Side effect: each new friend value also updates the action bar title before the
            // header card is rebuilt.
            actionbarSubVM.showGroupTitle(it.displayName)
            makeFriendCard(it)
        }

    // card with the friend's custom fields, shown under the friend header:
    private val friendCardWithPostsLiveData =
        friendLiveData.combineWith(customFieldsData) { friend, posts ->
            if (friend != null && posts != null) buildCustomFieldsItem(friend.customUserValues, posts) else null
        }

    // The posts list is the base feed. The header card is passed with position 0, and the
    // custom-fields card and the badges item are each passed with position 1, so later loads of
    // friend, fields or badges re-emit the combined list.
    override val feedItemsLiveData =
        postsSubVM.postItems
            .appendFeedAtPosition(friendCardLiveData, 0, false)
            .appendFeedAtPosition(friendCardWithPostsLiveData, 1)
            .appendFeedAtPosition(badgesItem, 1)

    // Supplies the combined list above to the parent wherever it asks for an overriding feed.
    override fun getFeedItemsLiveDataOverride(): LiveData<List<FeedItem>> = feedItemsLiveData

    // Reloads the posts through the parent, clears the refreshing flag, then fetches only the
    // parts that have no value yet.
    override fun onRefresh() {

        reload()
        // The flag is cleared at once rather than when the requests finish, so the refresh
        // indicator does not wait for the network.
        refreshState.setValue(false)

        if (badgesData.hasNoValue)
            loadBadges(userId)

        if (friendLiveData.hasNoValue)
            loadCurrentUser()

        if (customFieldsData.hasNoValue)
            loadCustomFields()

        // An empty item list forces the user and custom fields to load again even if they already
        // hold values, so on a first refresh with nothing loaded both requests can go out twice.
        if (currentState().items.isEmpty()) {
            loadCurrentUser()
            loadCustomFields()
        }

    }

    // Routes each author-widget callback to one action on this profile. The follow and
    // accept-request callbacks emit an (id, displayName) pair instead of making a request, and
    // they do nothing while no friend has been loaded.
    private val authorWidgetListener2 = object : AuthorWidgetListener {
        override fun onAvatarClicked(authorWidgetVM: AccountViewModel) = followUser()
        override fun onNameClicked(authorWidgetVM: AccountViewModel) = blockUser()
        override fun onFollowClicked(authorWidgetVM: AccountViewModel) {
            friendLiveData.value?.let { friend ->
                messageUserSubject.onNext(friend.id to friend.displayName)
            }
        }
        override fun onUnfollowClicked(authorWidgetVM: AccountViewModel) = unfollowUser()
        override fun onAddFriendClicked(authorWidgetVM: AccountViewModel) = ignoreMessageRequest()
        override fun onIgnoreRequestClicked(authorWidgetVM: AccountViewModel) = cancelMessageRequest()
        override fun onSendMessageClicked(authorWidgetVM: AccountViewModel) = sendMessageRequest()
        override fun onMoreClicked(authorWidgetVM: AccountViewModel) = acceptFriendRequest()
        override fun onSideInfoClicked(authorWidgetVM: AccountViewModel) = startConversation()
        override fun onAcceptRequestClicked(authorWidgetVM: AccountViewModel) {
            friendLiveData.value?.let { friend ->
                profileOpenSubject.onNext(friend.id to friend.displayName)
            }
        }
        override fun onMessageClicked(authorWidgetVM: AccountViewModel) = unfriendUser()
        override fun onFriendRequest(request: ReportUserRequest) = sendFriendRequest(request)
    }

    // Follows the user. On success the message depends on the host: a BaseActionBarActivity with
    // notifications enabled gets the followed toast on titleSubject, one with notifications
    // disabled gets the bare name on descriptionSubject, and any other activity gets no message,
    // although the reload still happens.
    private fun followUser() {
        requestTrash.addDisposable(
            friendRequestRepository.followUser(userId).subscribe { followUserResult: Either<BasicError, String> ->

                fun onSuccess(u: String) {

                    (activity as? BaseActionBarActivity)?.also {
                        if (it.areNotificationsEnabled())
                            // The format arguments are the literal "on" and the current name,
                            // which may be null if the friend has not loaded.
                            titleSubject.onNext(appContext.getString(R.string.fm_user_followed_toast, "on", friendLiveData.value?.displayName))

                        else
                            descriptionSubject.onNext(friendLiveData.value?.displayName ?: "")
                    }

                    // update card headers
                    loadCurrentUser()

                }

                fun onFailure(e: BasicError) {
                    titleSubject.onNext(appContext.getString(R.string.fm_following_user_toast, "on", friendLiveData.value?.displayName, "failed"))
                }

                // fold calls its first function for the error side and its second for the success
                // value, and the same order is used in every action below.
                followUserResult.fold(::onFailure, ::onSuccess)
            }
        )
    }

    private fun unfollowUser() {

        // The name is read once, before the request, so both toasts use the name shown when the
        // user tapped, whatever the live data holds by the time the result arrives.
        val displayName = friendLiveData.value?.displayName

        requestTrash.addDisposable(
            friendRequestRepository.unfollowUser(userId).subscribe { unfollowUserResult: Either<BasicError, String> ->
                fun onSuccess(u: String) {
                    titleSubject.onNext(appContext.getString(R.string.fm_user_followed_toast, "off", displayName))

                    // update card headers
                    loadCurrentUser()
                }

                fun onFailure(e: BasicError) {
                    titleSubject.onNext(appContext.getString(R.string.fm_following_user_toast, "off", displayName, "failed"))
                }

                unfollowUserResult.fold(::onFailure, ::onSuccess)
            }
        )
    }

    // Blocks the user. On success it emits a confirmation on titleSubject and the user's name, or
    // "" when none is loaded, on urlSubject. Errors produce no message.
    private fun blockUser() {
        requestTrash.addDisposable(
            friendRequestRepository.blockUser(userId).subscribe { blockUserResult: Either<ApiError, String> ->
                fun onSuccess(u: String) {
                    titleSubject.onNext(appContext.getString(R.string.fm_block_user_success))
                    urlSubject.onNext(friendLiveData.value?.displayName ?: "")
                }

                fun onFailure(t: ApiError) {
                }

                blockUserResult.fold(::onFailure, ::onSuccess)
            }
        )
    }

    // Sends the given report request on the io scheduler and handles the result on the main
    // thread. Success shows a confirmation with the name captured at call time, and any error goes
    // to messagePipe instead of titleSubject.
    private fun sendFriendRequest(request: ReportUserRequest) {
        val displayName = friendLiveData.value?.displayName

        requestTrash.addDisposable(
            friendRequestRepository.sendRequest(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { titleSubject.onNext(appContext.getString(R.string.fm_report_user_success, displayName)) },
                    { messagePipe.postException(it) }
                )
        )
    }

    // Cancels a pending request by the numeric user id and, on success, confirms and reloads the
    // header.
    private fun cancelMessageRequest() {

        requestTrash.addDisposable(
            friendRequestRepository.cancelFriendRequest(userId.toLong()).subscribe { cancelMessageResult: Either<ApiError, Long> ->
                fun onSuccess(u: Long) {
                    titleSubject.onNext(appContext.getString(R.string.fm_message_request_cancel_toast))

                    // update card headers
                    loadCurrentUser()
                }

                fun onFailure(t: ApiError) {
                }

                cancelMessageResult.fold(::onFailure, ::onSuccess)
            }
        )
    }

    // Accepts the user's pending request. The success value is used as a conversation id, so after
    // the confirmation and the header reload the matching conversation is fetched and emitted to
    // be opened.
    private fun acceptFriendRequest() {

        friendRequestRepository.acceptFriendRequest(userId.toLong())
            .subscribeBy(onNext = { it: Either<BasicError, Long> ->
                it.fold(
                    {
                        // Any error shows a single fixed error toast; the error value itself is
                        // not read.
                        titleSubject.onNext(appContext.getString(R.string.fm_message_request_cancel_error_toast))
                    },
                    { conversationId ->

                        titleSubject.onNext(appContext.getString(R.string.fm_message_request_accepted_toast))

                        // update card header
                        loadCurrentUser()
                        // open this conversation
                        openConversation(conversationId)

                    })
            })
            .addTo(requestTrash.getTrash())

    }

    // Declines the user's request. Both outcomes show a toast, and only success reloads the
    // header.
    private fun ignoreMessageRequest() {

        requestTrash.addDisposable(
            friendRequestRepository.declineFriendRequest(userId.toLong()).subscribe { errorOrIgnore: Either<BasicError, Long> ->
                fun onSuccess(u: Long) {
                    titleSubject.onNext(appContext.getString(R.string.fm_message_request_ignored_toast))

                    // update card headers
                    loadCurrentUser()
                }

                fun onFailure(t: BasicError) {
                    titleSubject.onNext(appContext.getString(R.string.fm_message_request_ignored_error_toast))
                }

                errorOrIgnore.fold(::onFailure, ::onSuccess)
            }
        )

    }

    // Public, unlike the other actions, so it can be called from outside as well as from the
    // widget's send-message callback. It calls sendFriendRequest with the numeric id and observes
    // on the main thread, and on success it confirms and reloads the header.
    fun sendMessageRequest() {

        requestTrash.addDisposable(
            friendRequestRepository.sendFriendRequest(userId.toLong())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { response: Either<ApiError, Friend> ->
                    fun onSuccess(u: Friend) {
                        titleSubject.onNext(appContext.getString(R.string.fm_message_request_sent_toast))

                        // update card header
                        loadCurrentUser()
                    }

                    fun onFailure(t: ApiError) {
                    }

                    response.fold(::onFailure, ::onSuccess)
                }
        )

    }

    // Unfriends the user. The success toast reads the name when the result arrives, not at the
    // time of the tap.
    private fun unfriendUser() {
        requestTrash.addDisposable(
            friendRequestRepository.unfriendUser(userId).subscribe { unfriendUserResult: Either<BasicError, String> ->
                fun onSuccess(u: String) {
                    titleSubject.onNext(appContext.getString(R.string.fm_message_request_unfriended_toast, friendLiveData.value?.displayName))

                    // update card headers
                    loadCurrentUser()
                }

                fun onFailure(t: BasicError) {
                }

                unfriendUserResult.fold(::onFailure, ::onSuccess)
            }

        )
    }

    // load the friend's account, then their groups:
    override fun loadCurrentUser() {
        // Runs the fetch on the io scheduler and delivers it on the main thread, which
        // LiveData.setValue below requires. Every successful load replaces friendLiveData, so the
        // header, title and custom-fields cards are all rebuilt.
        requestTrash.addDisposable(
            friendAccountRepository.getFriendAccount(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { signalOrError ->
                    fun onSuccess(u: Friend) {
                        friendLiveData.value = u

                        // if this user was non-null ok let's load their groups
                        loadUserGroups(u.id, 20)
                    }

                    fun onFailure(t: BasicError) {
                    }

                    signalOrError.fold(::onFailure, ::onSuccess)
                }
        )
    }

    // Looks up a conversation by the user's own id converted to a long and emits it on
    // conversationSubject so it can be opened.
    private fun startConversation() {

        requestTrash.addDisposable(
            conversationsRepository.getConversationsByIds(arrayListOf(userId.toLong()))
                .subscribe { conversationOrError: Either<BasicError, Conversation> ->
                    fun onSuccess(u: Conversation) {
                        conversationSubject.onNext(u)
                    }

                    fun onFailure(t: BasicError) {
                    }

                    conversationOrError.fold(::onFailure, ::onSuccess)
                }
        )
    }

    // Same lookup as startConversation, but keyed by the conversation id that acceptFriendRequest
    // received. An error result is dropped without a message.
    private fun openConversation(conversationId: Long) =
        conversationsRepository.getConversationsByIds(listOf(conversationId))
            .subscribeBy(onNext = { response: Either<BasicError, Conversation> ->
                response.fold({ }, { conversation -> conversationSubject.onNext(conversation) })
            })
            .addTo(requestTrash.getTrash())

    // header card for the friend's profile
    private fun makeFriendCard(friend: Friend): FeedItem =
        FeedItem.AccountHeaderItem(AccountViewModel(friend.id, authorWidgetListener2)).apply {
            // The header is bound to the friend together with the app-wide messaging flag, read
            // afresh each time a card is built, and its widget callbacks go to
            // authorWidgetListener2.
            bindFriend(friend, appRepository.isMessagingEnabled())
        }


}
