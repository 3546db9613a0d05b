/*
 * Keeps two paged lists, group membership requests and members, and merges them into one display
 * list with headers, requests first. Load methods fetch a first page from the members gateway and,
 * on the main thread, replace the matching page; the next-page methods extend it using the stored
 * token. Error values in the Either are posted with postError, and stream failures go to
 * postException. Approving or declining a request removes it locally and posts a membership
 * decision on the event bus, and approving also refetches the members and merges them in. Every
 * subscription lands in one CompositeDisposable that onCleared clears.
 */
package app.members2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import core.either.appendPage
import core.either.combineWith
import events.CommentEvent
import events.EventBus as DiscipleEventBus
import events.MembershipActionType
import friendrequest.FriendRequestsRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import app.members2.MemberListItem.MemberItem
import app.members2.MemberListItem.MemberRequestItem
import app.members2.MemberListItem.MembersHeaderItem
import app.members2.MemberListItem.RequestHeaderItem
import app.members.MembersGateway
import app.messages.MessagePoster
import paging.PageResult
import events2.FriendUpdatedEvent
import events2.EventBus as RxBus
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.disciple.core.repository.members.model.entity.GroupMembershipRequest

class MembersViewModel(private val membersRepository: MembersGateway,
                       private val friendRequestsRepository: FriendRequestsRepository,
                       private val discipleEventBus: DiscipleEventBus) : ViewModel(), MessagePoster {

    /**
     * Every member loader writes here, and each first-page load replaces the list, so the loader
     * that answers last decides what is shown.
     */
    private val friendsPage = MutableLiveData<PageResult<Friend>>()

    private val groupRequestsPage = MutableLiveData<PageResult<GroupMembershipRequest>>()

    /**
     * Built from both pages, for example two requests and three friends give seven rows:
     * RequestHeaderItem, two request rows, MembersHeaderItem, three member rows.
     */
    val items: LiveData<ArrayList<MemberListItem>> = groupRequestsPage.combineWith(friendsPage) { groupRequestPage, friendsPage ->
        val items = ArrayList<MemberListItem>()

        // takeIf drops an empty page, so a list with no entries adds no header either.
        groupRequestPage?.items?.takeIf { it.isNotEmpty() }?.let {
            items.add(RequestHeaderItem)
            items.addAll(it.map { MemberRequestItem(it) })
        }

        friendsPage?.items?.takeIf { it.isNotEmpty() }?.let {
            items.add(MembersHeaderItem)
            items.addAll(it.map { MemberItem(it) })
        }

        items
    }

    private val disposables = CompositeDisposable()

    override val message: MutableLiveData<MessagePoster.MessageState> = MutableLiveData()

    /**
     * Handles failures of the stream itself; error values carried inside the Either go through
     * postError instead.
     */
    private fun onError(error: Throwable) = postException(error)

    override fun onCleared() {
        disposables.clear()
    }

    init {
        // Added to disposables, so this bus subscription ends with onCleared like the load
        // requests.
        disposables.add(RxBus.eventsOfType(FriendUpdatedEvent::class.java)
                .subscribe { updateFriend(it.friend) })
    }

    fun loadPostLikes(postId: String) {
        membersRepository.getPostLikedMembers(postId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(::onError) {
                    // A successful page replaces any earlier pages, including ones appended by
                    // loadNextFriends.
                    it.fold({ postError(it) }, { friendsPage.value = it })
                }
                .addTo(disposables)
    }

    fun loadEventFriends(eventId: String) {
        membersRepository.getEventMembers(eventId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(::onError) {
                    it.fold({ postError(it) }, { friendsPage.value = it })
                }
                .addTo(disposables)
    }

    fun loadGroupFriends(groupId: String) {
        membersRepository.getGroupMembers(groupId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(::onError) {
                    it.fold({ postError(it) }, { friendsPage.value = it })
                }
                .addTo(disposables)
    }

    fun loadGroupRequests(groupId: String) {
        membersRepository.getGroupMembershipRequests(groupId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(::onError) {
                    it.fold({ postError(it) }, {
                        groupRequestsPage.value = it
                        // A null token marks the last request page, so members load only after all
                        // requests are in. One page with a null token loads members at once;
                        // otherwise they wait for loadNextGroupRequests to reach the end.
                        if (it.nextPageToken == null) loadGroupFriends(groupId)
                    })
                }
                .addTo(disposables)
    }

    fun loadFriends() {
        membersRepository.getAppNewMembers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(::onError) {
                    it.fold(this::postError, { page -> friendsPage.value = page })
                }
                .addTo(disposables)
    }

    fun loadGroupMemberList(groupId: String) {
        membersRepository.getGroupNewMembers(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(::onError) {
                    it.fold(this::postError, { page -> friendsPage.value = page })
                }
                .addTo(disposables)
    }

    fun loadGroupMembers(groupId: String) {
        membersRepository.getGroupMemberList(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(::onError) {
                    it.fold(this::postError, { page -> friendsPage.value = page })
                }
                .addTo(disposables)
    }

    fun cancelFriendRequest(item: MemberListItem) {
        // Header and request rows carry no friend and are ignored.
        if (item !is MemberItem) return
        friendRequestsRepository.cancelFriendRequest(item.friend.id.toLong())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(::onError) {
                    // Changes the shared Friend object, then republishes it so the list is rebuilt
                    // with the new relationship.
                    item.friend.relationship = Relationship.NO_RELATION
                    updateFriend(item.friend)
                }
                .addTo(disposables)
    }

    fun loadNextFriends() {
        // With no stored page or a null token there is nothing more to fetch, so this returns
        // quietly.
        val token = friendsPage.value?.nextPageToken ?: return
        membersRepository.getNextMembers(token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(::onError) {
                    it.fold({ postError(it) }, { friendsPage.appendPage(it) })
                }
                .addTo(disposables)
    }

    fun loadNextGroupRequests(groupId: String) {
        val token = groupRequestsPage.value?.nextPageToken ?: return
        membersRepository.getNextGroupMembershipRequests(token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(::onError) {
                    // Same rule as the first request page: reaching the last page starts the
                    // member load, which replaces friendsPage.
                    it.fold({ postError(it) }, {
                        groupRequestsPage.appendPage(it)
                        if (it.nextPageToken == null) loadGroupFriends(groupId)
                    })
                }
                .addTo(disposables)
    }

    /**
     * Unlike loadGroupFriends, this merges into the current list instead of replacing it and
     * ignores error values.
     */
    private fun loadMoreFriends(groupId: String) {
        membersRepository.getGroupMembers(groupId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(::onError) {
                    it.fold({ }, { appendNewFriends(it) })
                }
                .addTo(disposables)
    }

    private fun removeGroupRequest(id: String) {
        // The stored token is carried over so request paging can continue after the removal.
        val currentRequests = groupRequestsPage.value
        val requestsWithoutRemoved = currentRequests?.items
                .orEmpty()
                .filter { it.id != id }

        groupRequestsPage.value = PageResult(requestsWithoutRemoved, currentRequests?.nextPageToken)
    }

    private fun updateFriend(friend: Friend) {
        val currentFriends = friendsPage.value
        // Swaps in the new instance wherever the id matches and keeps the order; with no match the
        // content stays the same but is still re-set.
        val items: List<Friend> = currentFriends?.items.orEmpty().map { it.takeIf { it.id != friend.id } ?: friend }
        friendsPage.value = PageResult(items, currentFriends?.nextPageToken)
    }

    fun acceptGroupMember(groupId: String, item: MemberListItem) {
        // Only request rows can be approved; any other row is ignored.
        if (item !is MemberRequestItem) return
        val userId = item.membershipRequest.user.id
        membersRepository.approveMembershipRequest(groupId, userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(::onError) {
                    it.fold({ postError(it) }, {
                        // The request is removed locally first, then members are refetched so the
                        // accepted user appears, then listeners are told of the decision.
                        removeGroupRequest(item.id)
                        loadMoreFriends(groupId)
                        discipleEventBus.post(CommentEvent.MembershipDecision(MembershipActionType.ACCEPT, groupId, userId))
                    })
                }
                .addTo(disposables)
    }

    fun declineGroupMember(groupId: String, item: MemberListItem) {
        // Only request rows can be declined; any other row is ignored.
        if (item !is MemberRequestItem) return
        val userId = item.membershipRequest.user.id
        membersRepository.declineMembershipRequest(groupId, userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(::onError) {
                    it.fold({ postError(it) }, {
                        // A decline adds no member, so unlike acceptGroupMember nothing is
                        // refetched.
                        removeGroupRequest(item.id)
                        discipleEventBus.post(CommentEvent.MembershipDecision(MembershipActionType.DECLINE, groupId, userId))
                    })
                }
                .addTo(disposables)
    }

    // Newly loaded friends go first; their older copies are dropped from the current list.
    private fun appendNewFriends(listWithNextPage: PageResult<Friend>) {
        val currentFriends = friendsPage.value
        val items = currentFriends?.items.orEmpty()

        val newItems = listWithNextPage.items
        // For current [A, B, C] and new [C2, D], with C2 sharing C's id, the result is [C2, D, A,
        // B].
        val currentItemsWithoutNew = items.filter { friend -> newItems.none { it.id == friend.id } }

        // The current page's token is kept and the fetched page's token is ignored, so
        // loadNextFriends carries on from where it was.
        friendsPage.value = PageResult(newItems + currentItemsWithoutNew, currentFriends?.nextPageToken)
    }

}
