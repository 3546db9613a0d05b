/*
 * Holds friend and following list state for a screen and exposes many LiveData values fed from Rx
 * streams of three repositories. setupFriendInfo must run before refreshFriends, refreshFollowings
 * or refreshAll, because these read the stored id and throw IllegalArgumentException while it is
 * null. All subscriptions go into one CompositeDisposable, which disposeAll clears. Results arrive
 * through postValue, so they can come from background threads.
 */
package friends

import account.AccountRepository
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.apierror.ApiError
import core.either.Either
import app.friends2.FriendListRepository
import friendrequest.FriendRequestsRepository
import io.reactivex.disposables.CompositeDisposable
import app.pagelist.ListState
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

class FriendViewModel(
        private val friendsAndFollowingsRepository: FriendListRepository,
        private val friendRequestsRepository: FriendRequestsRepository,
        private val accountRepository: AccountRepository
) : ViewModel() {
    /**
     * Null until setupFriendInfo runs. It stays null if both the argument and the current account
     * give null.
     */
    private var friendId: Long? = null
    private var friendName: String? = null

    // Friend list
    val friendsState = MutableLiveData<ListState<Friend>>()
    val followingsState = MutableLiveData<ListState<Friend>>()

    /**
     * Owns every subscription made here, including the repository error stream from init.
     */
    private val disposables = CompositeDisposable()
    val friendItem: MutableLiveData<Friend> = MutableLiveData()
    // account friendship count
    val friendCount: MutableLiveData<Long> = MutableLiveData()
    // account friendship request status
    val friendRequestStatus: MutableLiveData<ApiError> = MutableLiveData()
    // account follow request status
    val followRequestStatus: MutableLiveData<ApiError> = MutableLiveData()
    // account friendship removed
    val friendRemoved: MutableLiveData<Friend> = MutableLiveData()
    // account following count
    val followingCount: MutableLiveData<Long> = MutableLiveData()
    // account unfollowing status
    val unfollowStatus: MutableLiveData<ApiError> = MutableLiveData()
    // account block status
    val blockStatus: MutableLiveData<ApiError> = MutableLiveData()
    // account action following fetch
    val followingItem: MutableLiveData<Friend> = MutableLiveData()
    // account friendship request count
    val friendRequestCount: MutableLiveData<Long> = MutableLiveData()
    // account mute status
    val muteStatus: MutableLiveData<ApiError> = MutableLiveData()
    // account remove status
    val removeStatus: MutableLiveData<ApiError> = MutableLiveData()
    // account friendship refresh
    val refreshed: MutableLiveData<Boolean> = MutableLiveData()
    // account follow status
    val followActionStatus: MutableLiveData<ApiError> = MutableLiveData()

    /**
     * Both lists start as empty Ready states, so observers get a value before any load. Repository
     * errors only produce a refresh signal.
     */
    init {
        friendsState.value = ListState.Ready(emptyList())
        followingsState.value = ListState.Ready(emptyList())

        disposables.add(friendsAndFollowingsRepository.errors.subscribe { e -> handleError(e) })
    }

    /**
     * Subscribes to cancelFriendRequest for the id; the result is routed through
     * handleFriendRequestResult.
     */
    fun observeFriendRequest(id: Long) {
        disposables.add(friendRequestsRepository.cancelFriendRequest(id)
                .subscribe { result -> handleFriendRequestResult(result) })
    }

    fun refreshAll() {
        refreshFriends()
        refreshFollowings()
    }

    /**
     * Subscribes to sendFriendRequest for the id; the result is routed through handleFriendResult.
     */
    fun loadFriend(id: Long) {
        disposables.add(friendRequestsRepository.sendFriendRequest(id)
                .subscribe { result -> handleFriendResult(result) })
    }

    /**
     * Null arguments fall back to the current account. For example, setupFriendInfo(null, "A")
     * stores the account's id together with the name "A".
     */
    fun setupFriendInfo(id: Long?, name: String?) {
        friendId = id ?: getAccountId()
        friendName = name ?: getAccountName()
    }

    /**
     * followingFriends feeds friendsState and followedFriends feeds followingsState. Each call
     * adds two more subscriptions.
     */
    fun observeFriends() {
        disposables.addAll(
                friendsAndFollowingsRepository.followingFriends.subscribe { state -> onFriendsLoaded(state) },
                friendsAndFollowingsRepository.followedFriends.subscribe { state -> onFollowingsLoaded(state) }
        )
    }

    fun notifyRefreshed() {
        refreshed.postValue(true)
    }

    /**
     * clear disposes the subscriptions but leaves the container usable, so the observe and load
     * methods can subscribe again afterwards.
     */
    fun disposeAll() {
        disposables.clear()
    }

    /**
     * The returned Disposable is kept so that disposeAll also cancels a pending page load.
     */
    fun loadFriends() {
        disposables.add(friendsAndFollowingsRepository.loadNextFollowed())
    }

    fun loadFollowings() {
        disposables.add(friendsAndFollowingsRepository.loadNextFollowing())
    }

    /**
     * Returns null when there is no current account or it has no id.
     */
    fun getAccountId() = accountRepository.getCurrentAccount()?.id?.toLong()

    fun getAccountName() = accountRepository.getCurrentAccount()?.displayName

    /**
     * Throws until setupFriendInfo has stored an id.
     */
    fun getFriendId(): Long = friendId ?: throw IllegalArgumentException("Make sure to call setupFriendInfo in Fragment#onCreate()")

    fun getFriendName(): String = friendName ?: throw IllegalArgumentException("Make sure to call setupFriendInfo in Fragment#onCreate()")

    fun refreshFollowings() {
        disposables.add(friendsAndFollowingsRepository.loadFollowed(getFriendId()))
    }

    fun refreshFriends() {
        disposables.add(friendsAndFollowingsRepository.loadFollowing(getFriendId()))
    }

    private fun onFriendsLoaded(state: ListState<Friend>?) {
        friendsState.postValue(state)
    }

    private fun onFollowingsLoaded(state: ListState<Friend>?) {
        followingsState.postValue(state)
    }

    /**
     * Left values are errors: they go to three status fields plus the refresh signal. A right
     * value is a count, posted unchanged to all three count fields.
     */
    private fun handleFriendRequestResult(result: Either<ApiError, Long>) {
        result.fold({
            followRequestStatus.postValue(it)
            removeStatus.postValue(it)
            blockStatus.postValue(it)
            notifyRefreshed()
        }, {
            friendCount.postValue(it)
            followingCount.postValue(it)
            friendRequestCount.postValue(it)
        })
    }

    /**
     * An error goes to four status fields plus the refresh signal. A Friend value is posted to
     * friendItem, followingItem and friendRemoved alike.
     */
    private fun handleFriendResult(result: Either<ApiError, Friend>) {
        result.fold({
            friendRequestStatus.postValue(it)
            muteStatus.postValue(it)
            unfollowStatus.postValue(it)
            followActionStatus.postValue(it)
            notifyRefreshed()
        }, {
            friendItem.postValue(it)
            followingItem.postValue(it)
            friendRemoved.postValue(it)
        })
    }

    /**
     * The error itself is not kept; observers only see refreshed set to true.
     */
    private fun handleError(e: BasicError) {
        notifyRefreshed()
    }
}
