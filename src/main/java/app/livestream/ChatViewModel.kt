/*
 * Connects ChatRepository to the chat screen. In init it subscribes to the repository's message
 * stream and connection-state stream and republishes both through LiveData. As a
 * PostSubmitListener it also sends composed messages. Every subscription goes into one
 * CompositeDisposable, which onCleared clears before leaving the channel. Values are published
 * with postValue, so emissions from any thread reach observers on the main thread.
 */
package app.livestream

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.rxkotlin.addTo as a
import io.reactivex.rxkotlin.subscribeBy as j
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import chat.StreamAccessState as ChatConnectionStatus
import chat.ChatMessage
import composer.PostComposer
import composer.PostSubmitListener
import app.events2.SingleUseEvent
import io.reactivex.disposables.CompositeDisposable as b_2
import app.logging2.reportException
import app.pagelist.ListState

class ChatViewModel(
    private val chatRepository: ChatRepository,
) : ViewModel(), PostSubmitListener {

    private val disposables = b_2()

    val messagesLiveData = MutableLiveData<ListState<ChatMessage>>()
    val statusLiveData = MutableLiveData<ChatConnectionStatus>()
    val sendResultLiveData = MutableLiveData<SingleUseEvent<Boolean>>()

    init {

        // Seeds the status as finished so the UI has a defined state before the repository's first
        // emission.
        updateChatStatus(ChatConnectionStatus.STREAM_FINISHED)

        // Errors are reported rather than rethrown. After an error the stream has ended, so no
        // further messages arrive.
        chatRepository
            .getMessagesObservable().doOnNext(::logMessages)
            .j(
                onError = { ChatViewModel::class.reportException(it, "chatStatus()") },
                onNext = {
                    messagesLiveData.postValue(it)
                }
            )
            .a(disposables)

        chatRepository
            .getConnectionStateObservable().doOnNext(::logStatus)
            .j(
                onError = { ChatViewModel::class.reportException(it, "chatStatus()") },
                onNext = { updateChatStatus(it) },
            )
            .a(disposables)
    }

    fun leaveChat() {
        chatRepository.unsubscribeFromChannel()
        chatRepository.resubscribe()
    }

    /**
     * The send runs on the io scheduler and its result is handled on the main thread. The composer
     * is reset whether the send succeeds or fails. On failure, an event carrying true is also
     * posted to sendResultLiveData for one-time handling.
     */
    override fun onSubmit(messageInputWidgetVM: PostComposer, content: String) {
        chatRepository.sendMessage(content)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .j(
                onError = {
                    sendResultLiveData.postValue(SingleUseEvent(true))
                    messageInputWidgetVM.reset()
                },
                onNext = {
                    messageInputWidgetVM.reset()
                }
            ).a(disposables)
    }

    /**
     * Clearing the disposables first stops further LiveData posts before the channel is left.
     */
    public override fun onCleared() {
        disposables.clear()
        chatRepository.unsubscribeFromChannel()
    }

    fun reconnect() {
        // Read before leaveChat, which clears it.
        val livestreamId = chatRepository.livestreamId
        leaveChat()
        livestreamId?.let { id ->
            chatRepository.startChatSession(livestreamId = id)
        }
    }

    fun updateChatStatus(status: ChatConnectionStatus) {
        statusLiveData.postValue(status)
    }

    private fun logMessages(messages: ListState<ChatMessage>) {
        "chatRepository.chatMessages() emits $messages"
    }

    private fun logStatus(status: ChatConnectionStatus) {
        "chatRepository.chatStatus() emits $status"
    }

}
