/*
 * Backs the messaging screens. On creation it subscribes to repository streams for friends,
 * conversations, errors, unread messages and request counts, and republishes each through
 * LiveData. The load and action methods start repository work, and every Disposable they produce
 * goes into one CompositeDisposable. One-off outcomes, such as the id after accepting or declining
 * a request, a created conversation, or leaving a conversation, arrive as SingleUseEvent values so
 * that observers react once. The stored conversationId is shared state: setConversationId must run
 * before sendMessage, loadConversation, the deep link or notification-driven message refreshes
 * rely on it.
 */
package uk.co.valroro.domain.messages

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import account.AccountRepository
import app.account2.NotificationHub
import app.conversation2.ConversationRepository
import app.events2.SingleUseEvent
import app.events2.setEvent
import app.pagelist.ListState
import composer.PostComposer
import composer.PostSubmitListener
import core.either.getOrThrow
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import retrofit2.http.DELETE as b_2
import retrofit2.Retrofit
import retrofit2.http.Path
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.disciple.core.deeplink.createDeepLinkJson
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationListItem
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage
import friendrequest.FriendRequestsRepository

class ViewModelMessages(
    private val conversationRepository: ConversationRepository,
    private val requestsRepository: FriendRequestsRepository,
    private val accountRepository: AccountRepository,
    private val accountNotificationRepository: NotificationHub,
    private val retrofit: Retrofit

) : ViewModel(), PostSubmitListener {
    /**
     * Zero until setConversationId runs. openConversationDeepLink treats zero as no open
     * conversation, but sendMessage and loadConversation send its string form regardless.
     */
    private var conversationId: Long = 0

    /**
     * Holds every subscription started here, so onCleared can end them together.
     */
    private val disposables = CompositeDisposable()
    val friends = MutableLiveData<ListState<Friend>>()
    val conversationIdByFriend = MutableLiveData<SingleUseEvent<Long>>()
    val friendErrors = MutableLiveData<BasicError>()
    val conversationIdByUser = MutableLiveData<SingleUseEvent<Long>>()
    val userErrors = MutableLiveData<BasicError>()
    val conversationList = MutableLiveData<ListState<ConversationListItem>>()
    val conversationsErrors = MutableLiveData<BasicError>()
    val messages = MutableLiveData<ListState<ConversationMessage>>()
    val newConversation = MutableLiveData<SingleUseEvent<Pair<Conversation, String>>>()
    val conversation = MutableLiveData<Conversation?>()
    private val sentMessage = MutableLiveData<ConversationMessage>()
    val sendMessageErrors = MutableLiveData<BasicError>()
    private val requestsCount = MutableLiveData<Int>()
    private val markedReadMessageId = MutableLiveData<SingleUseEvent<String>>()
    /**
     * Built with this view model as its PostSubmitListener, so a submit in the composer arrives at
     * onSubmit.
     */
    val messageInputWidget = PostComposer(this)
    private val exitResult = MutableLiveData<SingleUseEvent<Result<Unit>>>()
    /**
     * Read-only view of exitResult, so only leaveConversation can publish the outcome of leaving.
     */
    val exitResultData: LiveData<SingleUseEvent<Result<Unit>>> = exitResult

    init {
        // Each stream is forwarded with postValue, which hands the value to the main thread, so
        // the upstream may emit on any thread.
        disposables.addAll(
            conversationRepository.getFriendList()
                .subscribe { friends.postValue(it) },
            conversationRepository.getConversationList()
                .subscribe { conversationList.postValue(it) },
            conversationRepository.getLastError()
                .subscribe { conversationsErrors.postValue(it) },
            conversationRepository.getUnreadMessages()
                .subscribe{ messages.postValue(it)},
            requestsRepository.observeRequestCount()
                .subscribe { requestsCount.postValue(it) }
        )


        // A message notification refreshes the conversations, and the messages of the open conversation
        accountNotificationRepository.messages
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {},
                onNext = {
                    disposables.add(conversationRepository.getConversations())
                    if (conversationId == it.conversationId.toLong()) {
                        // Only a notification for the open conversation reloads messages. With
                        // conversationId 42, a notification for 42 refreshes the list and its
                        // messages, while one for 7 refreshes only the list.
                        disposables.add(conversationRepository.getMessages(it.conversationId))
                    }
                }
            )
            .addTo(disposables)
    }

    fun openConversationDeepLink() {
        // No deep link is built before a nonzero id has been stored.
        if (conversationId == 0L) return
        // The link is pushed into the hub's deepLinks subject, not navigated here, and its path
        // carries the stored id, for example /messages/42.
        accountNotificationRepository.deepLinks.onNext(
            DeepLinkArguments.create(
                createDeepLinkJson(
                    "", 0L, "/messages/${conversationId}", 0L, 0L, 0L
                )
            )
        )
    }

    fun loadConversationForFriend(userId: String) {
        // userId must parse as a Long, or toLong throws before any request starts. A failure posts
        // to friendErrors, and a success posts the returned conversation id once.
        disposables.add(requestsRepository.acceptFriendRequest(userId.toLong())
            .subscribe { result ->
                result.fold(
                    { friendErrors.postValue(it) },
                    { conversationId -> conversationIdByFriend.postValue(SingleUseEvent(conversationId)) }
                )
            })
    }

    fun createConversationFromRequest(ids: List<Long>, requestId: String) {
        // A failed lookup posts nothing. On success the conversation is paired with requestId so
        // the observer knows which request it belongs to.
        disposables.add(conversationRepository.getConversationsByIds(ids)
            .subscribe { result ->
                result.fold(
                    { },
                    { conversation -> newConversation.postValue(SingleUseEvent(Pair(conversation, requestId))) })
            })
    }

    fun sendMessage(content: String) {
        // Sends to the stored conversationId, so setConversationId must run first.
        disposables.add(conversationRepository.sendMessage(conversationId.toString(), content)
            .subscribe { result ->
                result.fold({
                    // A failed send only ends the composer's loading, so the typed text stays to
                    // be sent again; the error is reported through sendMessageErrors.
                    messageInputWidget.getLoading().postValue(false)
                    sendMessageErrors.postValue(it)
                }, {
                    // On success the composer is cleared and the sent message goes to the private
                    // sentMessage.
                    messageInputWidget.reset()
                    sentMessage.postValue(it)
                })
            })
    }

    interface ConversationsApi {
        /**
         * An HTTP DELETE through the b_2 alias of Retrofit's DELETE; the Completable only
         * completes or errors and carries no body.
         */
        @b_2("/api/v1/conversations/{conversationId}/membership")
        fun exitConversation(@Path("conversationId") id: Long): Completable
    }

    /**
     * The parameter shadows the field, so the stored conversationId is neither read nor changed
     * here.
     */
    fun leaveConversation(conversationId: Long) {
        // Runs on the io scheduler; the outcome is delivered on the main thread, where setEvent
        // may set the value.
        retrofit.create(ConversationsApi::class.java)
            .exitConversation(conversationId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { error ->
                    Log.e("ViewModelMessages", "Failed to exit messages", error)
                    exitResult.setEvent(Result.failure(error))
                },
                onComplete = { exitResult.setEvent(Result.success(Unit)) }
            )
            .addTo(disposables)
    }

    fun loadConversation() {
        // A failure is dropped, so conversation keeps its previous value.
        disposables.add(conversationRepository.getConversation(conversationId.toString())
            .subscribe { result -> result.fold({}, { conv -> conversation.postValue(conv) }) })
    }

    override fun onCleared() {
        super.onCleared()
        // After this, the composite also disposes anything added to it later.
        disposables.dispose()
    }

    fun loadFriends() {
        // Nothing is read from this call; friends is fed only by the getFriendList subscription in
        // init.
        disposables.add(conversationRepository.getFriends("1", ""))
    }

    fun loadConversations() {
        // Also run by every message notification; the list itself reaches observers through the
        // getConversationList subscription.
        disposables.add(conversationRepository.getConversations())
    }

    fun loadMessages(conversationId: String) {
        // Takes its own id rather than the stored one, so any conversation can be loaded.
        disposables.add(conversationRepository.getMessages(conversationId))
    }

    fun loadConversationForUser(userId: String) {
        // Same shape as loadConversationForFriend: a bad userId throws in toLong, a failure posts
        // to userErrors, and a success posts the id once.
        disposables.add(requestsRepository.declineFriendRequest(userId.toLong())
            .subscribe { result ->
                result.fold({ userErrors.postValue(it) },
                    { conversationId -> conversationIdByUser.postValue(SingleUseEvent(conversationId)) })
            })
    }

    fun setConversationId(id: Long) {
        // Read by sendMessage, loadConversation, the deep link and the notification filter.
        this.conversationId = id
    }

    override fun onSubmit(messageInputWidgetVM: PostComposer, content: String) {
        // The composer argument is unused, and the content follows the same path as a direct
        // sendMessage.
        sendMessage(content)
    }

    fun isCurrentAccount(id: String): Boolean {
        return (accountRepository.getCurrentAccount()?.id ?: "") == id
    }

    fun hasConversations(): Boolean {
        // Reports what the repository says about messaging being enabled, not whether any
        // conversation is loaded.
        return conversationRepository.isMessagingEnabled()
    }

    fun getConversationId() = conversationId

    fun deleteConversation(item: ConversationListItem) {
        conversationRepository.updateConversation(item)
    }

    fun loadUnreadConversations() {
        // As with the other load methods, only the Disposable is kept here.
        disposables.add(conversationRepository.observeMessages())
    }

    fun loadMoreConversations() {
        disposables.add(conversationRepository.observeUnreadConversations())
    }

    fun markMessageRead(msg: ConversationMessage?) {
        // Returns early when the message or its id is null.
        val id = msg?.id ?: return
        // getOrThrow turns a failed result into a stream error, so onError logs it, and only a
        // success posts the id once.
        conversationRepository.markMessageRead(id)
            .map { it.getOrThrow() }
            .subscribeBy(
                onError = { Log.e("ViewModelMessages", "markMessageRead($id) failed", it) },
                onNext = { markedReadMessageId.postValue(SingleUseEvent(id)) },
            )
            .addTo(disposables)
    }

    companion object
}
