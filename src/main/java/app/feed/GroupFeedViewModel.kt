/*
 * Builds a wall's feed by stacking the cards of the sub view models in front of the posts, each
 * appended at position 0, so the last appended, the group header, leads. onRefresh and refresh
 * either show the held group or load it by key; showGroup then hands it to every card and loads
 * the first page of posts in the order sortType picks. subscribeToAll keeps the feed current until
 * onCleared drops every stream.
 */
package app.feed

import androidx.fragment.app.FragmentActivity
import app.media.NavigationHandler
import uk.co.valroro.disciple.core.kernel.model.value.UserRole
import uk.co.valroro.domain.members.list.MembersFragment
import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import account.AccountRepository
import app.disposable.Disposables
import app.feed2.FeedItem
import app.feed2.appendFeedAtPosition
import app.groups.GroupRepository
import app.messages.MessagePoster
import app.pagelist.ListState
import app.wall.WallFeedController
import billing7.SubscriptionRepository
import events.CommentEvent
import events.EventBus
import events.PostUpdatedEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import playback2.PlaybackSession
import subscription.SubscriptionViewModel
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.repository.posts.model.value.SortType
import wall.filter.FilterListener
import wall.filter.HotLatestFilter
import wall.filter.HotLatestViewModel

/**
 * The view model of a wall (WallFragmentV2): a group's feed made of its posts and the cards of the
 * sub view models (group header, membership request, invite, digest e-mail, new members, group
 * list). WallFactory builds it with every sub view model sharing one MessagePoster and one
 * Disposables; the account and friend walls (GroupDetailViewModel, FriendProfileViewModel) reuse it
 * with their own rows in front of the posts.
 */
open class GroupFeedViewModel internal constructor(
    private val subscriptionRepository: SubscriptionRepository,
    private val groupsRepository: GroupRepository,
    private val accountRepository: AccountRepository,
    private val discipleEventBus: EventBus,
    localDataStorage: PlaybackSession,
    subscriptionVM: SubscriptionViewModel,
    feedController: WallFeedController,
    postsSubVM: PostsSubViewModel,
    private val membersCardSubVM: GroupNewMembersViewModel,
    private val digestEmailCardSubVM: DigestEmailSubscriptionViewModel,
    private val groupsCardSubVM: GroupListViewModel,
    private val actionbarSubVM: HashtagFollowViewModel,
    private val inviteCardSubVM: InviteWallViewModel,
    private val groupHeaderSubVM: GroupWallViewModel,
    private val groupRequestMembershipSubVm: GroupHeaderWallViewModel,
    val messagePipe: MessagePoster,
    private val requestTrash: Disposables,
    val groupKey: String,
    val isMyFeed: Boolean,
    group: Group?
) : ViewModel() {

    val postsSubVm: PostsSubViewModel = postsSubVM

    /**
     * Every post's actions go through it; the screen routes its streams (WallEventRouter).
     */
    val feedController: WallFeedController = feedController

    /**
     * The toolbar of the wall: the group's title, or a hashtag's follow state.
     */
    val actionBarState get() = actionbarSubVM.viewState

    /**
     * The hottest/latest switch of a group that has the hottest filter; a change loads the
     * group's posts again in that order.
     */
    private val hotLatestSubVM = HotLatestViewModel(listener = object : FilterListener {
        // Reloads from page 1 so the feed starts over in the new order; before a group is held
        // nothing happens.
        override fun onFilterSelected(filter: HotLatestFilter) {
            this@GroupFeedViewModel.group?.let { postsSubVm.loadGroupPosts(sortType(it), 1, it) }
        }
    })
    /**
     * Set only by showGroup and only for a qualifying group, so other walls never get this row.
     */
    private val hotLatestState = MutableLiveData<FeedItem>()

    /**
     * The screen's activity while its view exists (set and cleared by WallFragmentV2), for the
     * actions that depend on it.
     */
    var activity: Activity? = null

    var group: Group? = group
        private set

    val userLoggedIn = MutableLiveData<Boolean>()
    /**
     * This class only ever sets it to false, once a refresh or group load has ended, with or
     * without success.
     */
    val refreshState = MutableLiveData<Boolean>()

    /**
     * Guards against subscribing twice; onCleared resets it so a later reload can subscribe
     * afresh.
     */
    private var subscribed = false

    /**
     * The group header first, then the membership request card and the hottest/latest switch,
     * then the posts; the invite,
     * digest e-mail, new members and group list cards go after the header once there are posts.
     */
    open val feedItemsLiveData: LiveData<List<FeedItem>> =
            postsSubVM.postItems
                    .appendFeedAtPosition(groupsCardSubVM.viewState, 0)
                    .appendFeedAtPosition(membersCardSubVM.groupMembersState, 0)
                    .appendFeedAtPosition(digestEmailCardSubVM.viewState, 0)
                    .appendFeedAtPosition(inviteCardSubVM.viewState, 0)
                    .appendFeedAtPosition(hotLatestState, 0, false)
                    .appendFeedAtPosition(groupRequestMembershipSubVm.viewState, 0, false)
                    .appendFeedAtPosition(groupHeaderSubVM.viewState, 0, false)

    /**
     * The list the screen shows; a wall with rows of its own returns its combined list here.
     */
    open fun getFeedItemsLiveDataOverride(): LiveData<List<FeedItem>> = feedItemsLiveData

    /**
     * Before the list has a value the state is Ready with an empty list.
     */
    fun currentState(): ListState<FeedItem> = ListState.Ready(getFeedItemsLiveDataOverride().value ?: emptyList())

    /**
     * Subscribes once to what keeps the feed current: the posts stream, the subscription state
     * (which unlocks paywalled posts), the app's post and comment events and the editor's edited posts.
     */
    fun subscribeToAll() {
        // reload calls this on every refresh, so the guard keeps each stream single.
        if (subscribed) return
        subscribed = true
        postsSubVm.subscribeToPosts()
        // All four subscriptions join the shared Disposables that onCleared clears. Post updates
        // come from the events2 EventBus, reached without an instance, rather than the injected
        // bus. An error is posted to the message poster and, as in RxJava, ends that stream until
        // the next subscribe cycle.
        requestTrash.addDisposable(
                subscriptionRepository.subscriptionStateObservable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ postsSubVm.loadPaywall(it) }, { messagePipe.postException(it) }),
                discipleEventBus.events()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ onEvent(it) }, { messagePipe.postException(it) }),
                events2.EventBus.eventsOfType(PostUpdatedEvent::class.java)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ postsSubVm.loadPostDetail(it.post.id) }, { messagePipe.postException(it) }),
                membersCardSubVM.events
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ onMembersCardClicked(it) }, { messagePipe.postException(it) })
        )
    }

    /**
     * A members card's see-all opens the whole list (MembersFragment); for the group's admins the
     * group's new members come with the membership requests to approve or decline first.
     */
    private fun onMembersCardClicked(item: members2.MembersListItem) {
        // Items without a list type open nothing.
        val type = item.listType ?: return
        // Example: a GROUP_NEW item clicked by an admin of the group opens REQUESTS; other types,
        // or a member who is not an admin, open the type as given.
        val listType = if (type == MembersFragment.ListType.GROUP_NEW && group?.userRole == UserRole.ADMIN) MembersFragment.ListType.REQUESTS else type
        (activity as? FragmentActivity)?.let { NavigationHandler.create(it).openMembers(groupKey, group?.name, listType) }
    }

    private fun onEvent(event: CommentEvent) {
        // A new post refreshes only when it has no group or belongs to this one, so a post in
        // another group leaves the wall alone; deletions and new comments touch just that post,
        // and unlisted events are ignored.
        when (event) {
            is CommentEvent.Posted -> if (event.groupKey == null || event.groupKey == groupKey) refresh()
            is CommentEvent.PostDeleted -> postsSubVm.removePost(event.postId)
            is CommentEvent.CommentCreated -> postsSubVm.loadPostDetail(event.postId)
            is CommentEvent.ProfileUpdated -> refresh()
            else -> Unit
        }
    }

    /**
     * Subscribes again after the streams were dropped (onCleared of an earlier screen).
     */
    fun reload() {
        subscribeToAll()
        // Read on every reload, so a sign-in or sign-out since the last refresh shows.
        userLoggedIn.value = accountRepository.getCurrentAccount() != null
    }

    /**
     * Shows the group passed in, or loads it by key first.
     */
    open fun onRefresh() {
        reload()
        val current = group
        if (current != null) {
            showGroup(current)
        } else if (groupKey.isNotEmpty()) {
            // With neither a group nor a key nothing loads.
            loadGroup()
        }
        // Cleared at once even while loadGroup is still running; that load clears it again when
        // its result arrives.
        refreshState.value = false
    }

    /**
     * A pull to refresh: the group is loaded again, then its posts.
     */
    open fun refresh() {
        // A key wins over the held group, so a pull fetches the group again; without a key the
        // held group is shown again, which still reloads its posts from page 1.
        if (groupKey.isNotEmpty()) loadGroup() else group?.let { showGroup(it) }
    }

    private fun loadGroup() {
        // Fetches on the io scheduler and handles the result on the main thread, where LiveData
        // values may be set directly.
        requestTrash.addDisposable(
                groupsRepository.getGroup(groupKey)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ result ->
                            result.fold({ messagePipe.postError(it) }, { showGroup(it) })
                            // An error result is posted as a message and a success is shown; both
                            // end the refresh.
                            refreshState.value = false
                        }, {
                            messagePipe.postException(it)
                            refreshState.value = false
                        })
        )
    }

    private fun showGroup(newGroup: Group) {
        // Stored first because the hottest/latest listener reads this field when the filter
        // changes later.
        group = newGroup
        actionbarSubVM.updateForGroup(newGroup)
        groupHeaderSubVM.showGroupWall(newGroup)
        inviteCardSubVM.showInviteWall(newGroup)
        membersCardSubVM.updateGroup(newGroup)
        digestEmailCardSubVM.group = newGroup
        digestEmailCardSubVM.loadDigestEmailStatus()
        groupsCardSubVM.reloadGroups()
        // Example: a group with the hottest filter on that is a onefeed group, or a wall on a
        // hashtag key, gets no switch row.
        if (newGroup.hottestFilterEnabled && !newGroup.isOnefeed && !Group.isHashtagKey(groupKey)) {
            hotLatestState.value = FeedItem.HottestLatestWallItem(hotLatestSubVM)
        }
        postsSubVm.loadGroupPosts(sortType(newGroup), 1, newGroup)
    }

    /**
     * Without the hottest filter a group is always RECENT; with it, any state but LATEST,
     * including none chosen yet, gives HOTTEST.
     */
    private fun sortType(group: Group): SortType =
            if (group.hottestFilterEnabled && hotLatestSubVM.filterState.value != HotLatestFilter.LATEST) SortType.HOTTEST else SortType.RECENT

    override fun onCleared() {
        super.onCleared()
        subscribed = false
        // The shared Disposables goes first, then each sub view model's own subscriptions, so no
        // stream keeps calling into the cleared view model.
        requestTrash.clearDisposables()
        postsSubVm.compositeDisposable.clear()
        membersCardSubVM.clear()
        actionbarSubVM.clear()
        groupsCardSubVM.disposables.clear()
    }
}
