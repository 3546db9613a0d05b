/*
 * Exposes friend, search, friends-list, conversation and error state as LiveData and keeps every
 * repository subscription in one CompositeDisposable. Only loadConversationList and
 * loadConversationsByIds write LiveData here, on the main thread. The other loaders just hold the
 * disposable the repository returns. clear cancels everything and empties most values.
 */
package messaging

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.apierror.ApiError
import app.conversation2.ConversationRepository
import friendrequest.FriendRequestsRepository
import app.pagelist.ListState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation

class FriendsViewModel(val friendRequestsRepository: FriendRequestsRepository, val conversationsRepository: ConversationRepository) : ViewModel() {
    val friend = MutableLiveData<Friend>()
    val searchResults = MutableLiveData<ApiError>()
    val friendsList = MutableLiveData<ListState<Friend>>()
    val conversation = MutableLiveData<Conversation>()
    val error = MutableLiveData<BasicError>()

    var disposables = CompositeDisposable()

    fun clear() {
        disposables.dispose()
        // A disposed CompositeDisposable disposes anything added to it later, so loads after clear
        // need a fresh one.
        disposables = CompositeDisposable()
        friend.value = null
        searchResults.value = null
        conversation.value = null
        error.value = null
    }

    fun searchFriends(query: String) {
        disposables.add(conversationsRepository.searchFriendsByName(query))
    }

    fun loadFirstFriendsPage() {
        disposables.add(conversationsRepository.getFriends("1", "20"))
    }

    fun loadFriends() {
        disposables.add(conversationsRepository.observeFriends())
    }

    fun loadConversationList() {
        // Each friends-list emission replaces friendsList on the main thread.
        disposables.addAll(conversationsRepository.getFriendList().observeOn(AndroidSchedulers.mainThread()).subscribe { friends ->
            friendsList.value = friends
        })
    }

    fun loadConversationsByIds(ids: List<Long>) {
        disposables.add(
            conversationsRepository.getConversationsByIds(ids).observeOn(AndroidSchedulers.mainThread()).subscribe { result ->
                result.fold({
                    error.value = it
                }, {
                    conversation.value = it
                })
            }
        )
    }
}
