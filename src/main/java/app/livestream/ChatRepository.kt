/*
 * Runs the chat side of a live stream. startChatSession asks the chat API for a session. On
 * success it starts a heartbeat, subscribes to the stream's messaging channel, loads the history
 * and reports ALLOWED through the connection-state subject. Incoming messages reach
 * onPubNubMessage only through the channel-state subscription made in resubscribe. Control-channel
 * messages change state and may start a session for a new stream, while messages on the current
 * stream channel are added to the page-list store. The livestreamId, channelName and chatSessionId
 * fields are shared by these paths, and some are written from io-scheduler callbacks.
 */
package app.livestream

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.Disposables
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

import android.util.Log
import app.chat.ChatMessageMapper
import app.groups.GroupRepository
import app.livestream2.LiveStreamManager
import app.messaging2.ChatApi
import app.messaging2.MessagingService
import app.pagelist.ListState
import app.pagelist.PageListStore
import chat.ChatMessage
import chat.StreamAccessState
import com.google.gson.Gson
import core.either.Either
import core.either.rightOrNull
import core.either.toLeft
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.service.messaging.dto.ChannelDto
import uk.co.valroro.disciple.core.service.messaging.dto.ChatMessageDto
import uk.co.valroro.disciple.core.service.messaging.dto.ChatPubNubMessage
import uk.co.valroro.disciple.core.service.messaging.dto.ControlChannelActionDto
import uk.co.valroro.disciple.core.service.messaging.dto.ControlChannelDto
import java.util.concurrent.TimeUnit

class ChatRepository(
    private val appRepository: AppRepository,
    private val messagingService: MessagingService,
    private val chatService: ChatApi,
    private val liveStreamRepository: LiveStreamManager,
    private val gson: Gson,
    private val groupsRepository: GroupRepository
) {

    /**
     * A PublishSubject replays nothing, so observers get only the states emitted after they
     * subscribe.
     */
    private val connectionStateSubject = PublishSubject.create<StreamAccessState>()
    /**
     * Seeded empty, then cleared or replaced by each session start, resubscribe and history load.
     */
    private val messagesSubject : PageListStore<ChatMessage> = PageListStore<ChatMessage>().apply { setItems(emptyList<ChatMessage>()) }
    private var channelName: String? = null
    var livestreamId: String? = null
        private set
    /**
     * Stays 0 until a session succeeds, and is 0 again if the response carried no session.
     */
    private var chatSessionId: Long = 0
    /**
     * Starts out disposed, so the first startHeartbeat call has nothing to stop.
     */
    private var heartbeatSubscription: Disposable = Disposables.disposed()

    /**
     * clear() disposes every subscription held here but keeps the container usable for later adds.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Emits CONNECTING at once and the outcome later from an io thread. The subscriptions of
     * earlier sessions stay in disposables alongside the new one.
     */
    fun startChatSession(livestreamId: String) {
        // The stream whose session this is, so a control message for it starts no second one.
        this.livestreamId = livestreamId
        // Cleared so a new stream's chat does not show the previous stream's messages.
        messagesSubject.clearItems()
        connectionStateSubject.onNext(StreamAccessState.CONNECTING)
        chatService.createChatSession()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({ chatSessionResponseDto ->
                chatSessionResponseDto.fold({
                    Log.w(TAG, "received an error on chat for ($livestreamId)", it.exception)
                    // Errors are checked in order: "unavailable" chat_session gives FULL, then
                    // "must_be_premium" user gives NOT_ALLOWED_FREE_USER, and anything else gives
                    // CONNECTION_ERROR. Each branch clears livestreamId, so a later PREPARING or
                    // STREAMING control message for the same stream starts a session again.
                    if (it.getError("chat_session") == "unavailable") {
                        this.livestreamId = null
                        connectionStateSubject.onNext(StreamAccessState.FULL)
                    } else if (it.getError("user") == "must_be_premium") {
                        this.livestreamId = null
                        connectionStateSubject.onNext(StreamAccessState.NOT_ALLOWED_FREE_USER)
                    } else {
                        this.livestreamId = null
                        connectionStateSubject.onNext(StreamAccessState.CONNECTION_ERROR)
                    }
                },{ chatSessionResponseDto ->
                    chatSessionId = chatSessionResponseDto.chatSession?.id ?: 0

                    // The heartbeat, channel subscription and history request all begin before
                    // ALLOWED is emitted.
                    startHeartbeat(chatSessionId)
                    subscribeToChannel(livestreamId)
                    loadChatHistory(livestreamId)
                    connectionStateSubject.onNext(StreamAccessState.ALLOWED)

                    Log.d(TAG, "chatSessionResponseDto=$chatSessionResponseDto")
                })
            }, { error ->
                Log.e(TAG, "join($livestreamId) crashed", error)
            })
            .apply { disposables.add(this) }
    }

    /**
     * Handles both the control channel and the stream's chat channel. A control message is
     * processed first and then falls through to the chat-channel check.
     */
    private fun onPubNubMessage(channel: String, msg: String) {
        val pubnub = appRepository.appPubNub().pubnub
        // With no pubnub instance the right side is null, so no channel matches and control
        // handling is skipped.
        if (channel == pubnub?.getChannelName(ChannelDto.CONTROL_V2)) {
            val controlChannelDto = gson.fromJson(msg, ControlChannelDto::class.java)
            val streamId = controlChannelDto.streamId
            val requestedStreamId = liveStreamRepository.getRequestedStreamId()
            val isGroupAllowed = isGroupAllowed(controlChannelDto.groupId)
            when {
                // The checks run in order. A requested stream that differs from the message's
                // stream reports STREAM_FINISHED whatever the action is; for example, requested
                // "a" with a message for "b". Group membership is checked next, and only then the
                // action.
                requestedStreamId != null && requestedStreamId != streamId -> connectionStateSubject.onNext(StreamAccessState.STREAM_FINISHED)
                !isGroupAllowed -> connectionStateSubject.onNext(StreamAccessState.NOT_ALLOWED_PRIVATE_GROUP)
                else -> {
                    val finished = controlChannelDto.action == ControlChannelActionDto.FINISHED_STREAM
                    val ended = controlChannelDto.action == ControlChannelActionDto.END_STREAM
                    val preparing = controlChannelDto.action == ControlChannelActionDto.PREPARING_STREAM
                    val streaming = controlChannelDto.action == ControlChannelActionDto.STREAMING

                    // the stream is over
                    if (finished || ended) {
                        livestreamId = null
                        connectionStateSubject.onNext(StreamAccessState.STREAM_FINISHED)
                    } else {
                        // new stream has started
                        if ((preparing || streaming) && livestreamId != streamId) {
                            livestreamId = streamId
                            startChatSession(streamId!!)
                        } else if ((preparing || streaming) && livestreamId == streamId) {
                            connectionStateSubject.onNext(StreamAccessState.ALLOWED)
                        }
                    }
                }
            }
        }

        // Control messages return here unless their channel also equals channelName.
        if (channel != channelName) return

        val chatMessage = gson.fromJson(msg, ChatPubNubMessage::class.java)
        // Only the first entry of the message array is used.
        val chatMessageDto = chatMessage.message[0]
        val newMessage = ChatMessageMapper.map(chatMessageDto)
        // Deduplicates by id against the store's current items; a store with no value yet counts
        // as not containing the message.
        val messagesContainNewMessage = messagesSubject.list.value?.items?.find { msg -> msg.id == newMessage.id } != null

        if (!messagesContainNewMessage) {
            messagesSubject.addItem(newMessage)
        }
    }

    private fun startHeartbeat(chatSessionId: Long) {
        // Stops the previous heartbeat, so each repository runs at most one.
        heartbeatSubscription.dispose()

        // The first tick comes after 3 seconds. switchMapCompletable cancels a request still
        // pending when the next tick arrives, and onErrorComplete swallows request errors so the
        // ticking goes on.
        heartbeatSubscription = Observable
            .interval(3, TimeUnit.SECONDS)
            .switchMapCompletable {
                chatService.sendChatHeartbeat(chatSessionId)
                    .ignoreElements()
                    .onErrorComplete()
            }
            .subscribe(
                { },
                { error -> Log.e(TAG, "Heartbeat crashed", error) }
            )
            .apply { disposables.add(this) }
    }

    private fun subscribeToChannel(livestreamId: String) {
        // The name must match the channel filter in onPubNubMessage; for example, prefix "p." with
        // id "42" gives "p.livestreams.42".
        this.channelName = appRepository.appPubNub().pubnubPrefix + "livestreams." + livestreamId
        messagingService.subscribeToChannel(channelName!!)
    }

    /**
     * Clearing livestreamId lets the next control message for a running stream start a fresh
     * session. The previous channel, if any, is subscribed again.
     */
    fun resubscribe() {
        livestreamId = null
        messagesSubject.setItems(listOf())
        channelName?.let(messagingService::subscribeToChannel)
        // Each call adds another subscription to disposables, which lasts until
        // unsubscribeFromChannel clears them.
        messagingService.getCurrentChannelState()
            .subscribe({ (channel, msg) -> onPubNubMessage(channel as String, msg as String) },
                { error -> Log.e(TAG, "messagingService.onMessage() crashed", error) })
            .apply { disposables.add(this) }
    }

    fun unsubscribeFromChannel() {
        channelName?.let { messagingService.unsubscribeFromChannel(it) }
        // clear() rather than dispose() leaves the container usable, so a later session can add to
        // it.
        disposables.clear()
    }

    private fun loadChatHistory(livestreamId: String) {
        chatService.getChatHistory(livestreamId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            // an error result fails here and is turned back into an error by i0
            .map<Either<BasicError, List<ChatMessageDto>>> { Either.Right(it.rightOrNull()!!.livestreamMessages) }
            .onErrorReturn { it.toLeft() }
            .subscribe(
                { it.fold({ messagesSubject.setItems(emptyList<ChatMessage>()) }, { messagesSubject.setItems(it.map(ChatMessageMapper::map)) }) },
                { error -> Log.e(TAG, "history($livestreamId) crashed", error) }
            )
            .apply { disposables.add(this) }
    }

    /**
     * With no current stream, livestreamId is null and an empty id is sent. The caller gets the
     * API's result to subscribe to.
     */
    fun sendMessage(message: String) = chatService.joinChatSession(livestreamId.orEmpty(), message)

    /**
     * A null group id is passed straight to isMember.
     */
    private fun isGroupAllowed(groupId: String?) = groupsRepository.isMember(groupId)

    fun getMessagesObservable(): Observable<ListState<ChatMessage>> = messagesSubject.list
    fun getConnectionStateObservable(): Observable<StreamAccessState> =
        connectionStateSubject

    companion object {
        private const val TAG = "LiveStream:ChatRepository"
    }
}
