/*
 * Tracks whether a group live stream is live, on standby or off, and makes the stream's server
 * calls. Messages from MessagingService.getCurrentChannelState go through onPubNubMessage, which
 * filters them by the requested stream id and by group membership. It then turns each action into
 * a LiveStreamState pushed into stateSubject, which observers read through getStateObservable or
 * currentState. A LiveStreamApi built by Retrofit handles creation, status, viewer-count and URL
 * calls, and each response is mapped to a small result. State messages arrive only after
 * subscribeToControlChannels; dispose undoes it and leaves an empty disposable set, so a later
 * subscribe starts fresh.
 */
package app.livestream2

import android.app.Application
import app.groups.GroupRepository
import app.messaging2.MessagingService
import io.reactivex.Observable as m_2
import io.reactivex.Single as t_2
import io.reactivex.subjects.BehaviorSubject as a_2
import config.ConfigurationRepository
import core.either.Either
import core.either.toBasicError
import io.reactivex.disposables.CompositeDisposable as b_2
import retrofit2.Retrofit as u_2
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.service.messaging.dto.ChannelDto
import uk.co.valroro.disciple.core.service.messaging.dto.ControlChannelActionDto
import uk.co.valroro.disciple.core.service.messaging.dto.LiveStreamMessageParser
import uk.co.valroro.disciple.core.service.messaging.dto.LiveStreamStateDto
import uk.co.valroro.domain.livechat.data.LiveStreamApi
import uk.co.valroro.odins.R

// Handles live stream runtime state exchange with PubNub
class LiveStreamManager(
    retrofit: u_2,
    private val appRepository: AppRepository,
    private val configurationService: ConfigurationRepository,
    private val messagingService: MessagingService,
    private val groupsRepository: GroupRepository,
    private val liveStreamMessageParser: LiveStreamMessageParser,
    private val application: Application,
) {

    /**
     * Built once from the injected Retrofit instance; every REST call in this class goes through
     * it.
     */
    private val liveStreamApi: LiveStreamApi = retrofit.create(LiveStreamApi::class.java)

    /**
     * A BehaviorSubject replays the latest state to each new subscriber; it holds nothing until
     * the first emitState.
     */
    private val stateSubject: a_2<LiveStreamState> = a_2.create()
    /**
     * Holds the channel-message subscription; dispose clears it and then replaces it.
     */
    private var disposables: b_2 = b_2()

    /**
     * Stream the user asked to watch; while it is null, onPubNubMessage accepts messages for any
     * stream.
     */
    private var requestedStreamId: String? = null

    // Id of the stream last announced as live or preparing
    private var liveStreamId: String? = null

    /**
     * The message listener is attached first, then the control and presence channels are
     * subscribed.
     */
    fun subscribeToControlChannels() {
        disposables.add(
            messagingService
                .getCurrentChannelState()
                .subscribe { this@LiveStreamManager.handlePubNubMessage(it) }
        )
        subscribeChannel(ChannelDto.CONTROL_V2)
        subscribeChannel(ChannelDto.PRESENCE)
    }

    /**
     * Before any emission this returns an OFF state with no group, stream id or URL.
     */
    fun currentState() = stateSubject.value ?: LiveStreamState(LiveStreamStateDto.OFF, null, null, null)

    fun dispose() {
        disposables.clear()
        disposables = b_2()

        unsubscribeChannel(ChannelDto.CONTROL_V2)
        unsubscribeChannel(ChannelDto.PRESENCE)
    }

    /**
     * id must be numeric text; otherwise toLong throws NumberFormatException before any request is
     * made.
     */
    fun fetchStreamUrl(id: String): t_2<FetchLiveStreamSourceURLResponse> {
        return liveStreamApi
            .fetchLiveStreamUrl(id.toLong())
            .map(Companion::toStreamSourceUrl)
    }

    // Subscribes to the live stream channel only when nobody else is present on it
    fun checkLiveStreamAvailability(): m_2<Either<BasicError, Boolean>> =
        appRepository
            .appPubNub()
            .pubnub
            ?.getChannelName(ChannelDto.LIVESTREAM)
            .orEmpty()
            .let { channelName ->
                messagingService
                    .hereNow(channelName)
                    .map { either ->
                        either.foldTo(ErrorToResult) { people ->
                            if (people <= 0) {
                                // hereNow reports a head count: 0 subscribes to the channel and
                                // yields Right(true), while 1 or more yields Left with the
                                // other-user message. The subscribe runs inside map, once for each
                                // count emitted.
                                messagingService.subscribeToChannel(channelName)
                                Either.Right(true)
                            } else {
                                Either.Left(BasicError(errorMessage = application.getString(R.string.other_user_streams)))
                            }
                        }
                    }
                    .onErrorReturn(Companion::toErrorResult)
            }

    fun stopLiveStream() {
        // liveStreamId is not cleared, so the OFF state still carries the last stream id and its
        // URL.
        emitState(LiveStreamStateDto.OFF, null)
    }

    /**
     * Exposed as an Observable so callers can read states but not push them.
     */
    fun getStateObservable(): m_2<LiveStreamState> = stateSubject

    fun isGroupEnabled(groupId: String?): Boolean = groupsRepository.isMember(groupId)

    /**
     * Passes a hereNow failure through as Left with the same error, so the caller gets it as a
     * value.
     */
    object ErrorToResult : (BasicError) -> Either<BasicError, Boolean> {
        override fun invoke(error: BasicError): Either<BasicError, Boolean> = Either.Left(error)
    }

    /**
     * Fails with IllegalArgumentException when the response has no stream id (see
     * toCreateStreamResponse).
     */
    fun createLiveStream(groupId: String?): t_2<CreateStreamResponse> {
        return liveStreamApi
            .createLiveStream(CreateLiveStreamRequest(groupId))
            .map(Companion::toCreateStreamResponse)
    }

    /**
     * Emits true once the request succeeds; request failures reach the Single's error path.
     */
    fun postViewersCount(streamId: Long, viewers: Long): t_2<Boolean> {
        return liveStreamApi
            .postViewersCount(streamId, ViewerCountDto(viewers.toLong()))
            .map(Companion::toTrueViewers)
    }

    fun clearStreamId() {
        requestedStreamId = null
    }

    fun getRequestedStreamId(): String? = requestedStreamId

    fun subscribeLiveStream() {
        subscribeChannel(ChannelDto.LIVESTREAM)
    }

    fun unsubscribeLiveStream() {
        unsubscribeChannel(ChannelDto.LIVESTREAM)
    }

    /**
     * Switching to another stream while a different one is recorded emits OFF at once. For
     * example, if liveStreamId is "5", setRequestedStreamId("7") emits OFF, while "5" emits
     * nothing.
     */
    fun setRequestedStreamId(streamId: String) {
        requestedStreamId = streamId
        if (liveStreamId != null && liveStreamId != requestedStreamId) {
            emitState(LiveStreamStateDto.OFF, null)
        }
    }

    /**
     * Does nothing when the app has no messaging client, because getChannelName is only reached
     * through a non-null pubnub; unsubscribeChannel behaves the same way.
     */
    private fun subscribeChannel(channel: ChannelDto) {
        appRepository
            .appPubNub()
            .pubnub
            ?.getChannelName(channel)
            ?.let {
                messagingService.subscribeToChannel(it)
            }
    }

    private fun unsubscribeChannel(channel: ChannelDto) {
        appRepository
            .appPubNub()
            .pubnub
            ?.getChannelName(channel)
            ?.let {
                messagingService.unsubscribeFromChannel(it)
            }
    }

    /**
     * The pair holds the channel name first and the message text second.
     */
    private fun handlePubNubMessage(item: Pair<String, String>) {
        onPubNubMessage(item.first, item.second)
    }

    /**
     * Messages the parser cannot read (a null result) are dropped. A message goes on only if no
     * stream is requested or its stream id matches the requested one; any other stream turns the
     * state OFF with no group. The channel argument does not affect the handling.
     */
    fun onPubNubMessage(
        channel: String,
        msg: String,
    ) {
        "pubnub message: channel:$channel msg:$msg"
        liveStreamMessageParser.parse(msg)?.let { message ->
            if (message.isLiveStreamMessage()) return
            val messageStreamId = message.streamId
            if (requestedStreamId == null || messageStreamId == requestedStreamId) {
                // Messages for groups the user is not a member of are ignored, and the state is
                // left unchanged.
                if (!isGroupEnabled(message.groupId)) {
                    "Skip live stream for group ${message.groupId}"
                    return
                }
                // Streaming, begin and preparing actions record the message's stream id before
                // emitting. Restart emits STANDBY and keeps the previous id. End and finish emit
                // OFF. Any other action emits nothing.
                when (message.action) {
                    ControlChannelActionDto.STREAMING, ControlChannelActionDto.BEGIN_STREAM -> {
                        liveStreamId = message.streamId
                        emitState(LiveStreamStateDto.LIVE, message.groupId)
                    }
                    ControlChannelActionDto.RESTARTED_STREAM -> {
                        emitState(LiveStreamStateDto.STANDBY, message.groupId)
                    }
                    ControlChannelActionDto.PREPARING_STREAM -> {
                        liveStreamId = message.streamId
                        emitState(LiveStreamStateDto.STANDBY, message.groupId)
                    }
                    ControlChannelActionDto.END_STREAM, ControlChannelActionDto.FINISHED_STREAM -> {
                        emitState(LiveStreamStateDto.OFF, message.groupId)
                    }
                    else -> {}
                }
            } else {
                emitState(LiveStreamStateDto.OFF, null)
            }
        }
    }

    private fun emitState(
        state: LiveStreamStateDto,
        groupKey: String?,
    ) {
        // The URL is looked up in the latest configuration by the recorded stream id; it is null
        // while no id is recorded.
        val streamUrl =
            liveStreamId?.let {
                configurationService.latestConfiguration.value!!.getHdForId(it)
            }
        "set livestream state $state"
        // Emits on every call, even when the new state equals the previous one.
        stateSubject.onNext(
            LiveStreamState(
                state,
                groupKey,
                liveStreamId,
                streamUrl,
            ),
        )
    }

    /**
     * Sends the live status together with the sharing flag and broadcast id; emits true when the
     * request succeeds.
     */
    fun setLive(
        streamId: Long,
        isSharing: Boolean,
        broadcastId: String,
    ): t_2<Boolean> {
        return liveStreamApi
            .putLiveStreamStatus(streamId, LiveStreamStatus.live, isSharing, broadcastId)
            .map(Companion::toTrueLive)
    }

    /**
     * Sends the standby status with no sharing flag and no broadcast id.
     */
    fun setStandby(streamId: Long): t_2<Boolean> {
        return liveStreamApi
            .updateLiveStreamStatus(streamId, LiveStreamStatus.standby, null, null)
            .map(Companion::toTrueStandby)
    }

    fun publishToChannel(
        control: ChannelDto,
        message: Any,
    ) {
        val channelName = appRepository.appPubNub().pubnub?.getChannelName(control)
        // Skips publishing when no channel name can be obtained.
        if (channelName != null) {
            messagingService.publish(channelName, message)
        }
    }

    /**
     * Response mappers for the API calls; the toTrue ones ignore the body and just report success.
     */
    companion object {
        private fun toTrueStandby(response: Any): Boolean {
            return true
        }

        private fun toTrueLive(response: Any): Boolean {
            return true
        }

        private fun toTrueViewers(response: Any): Boolean {
            return true
        }

        /**
         * Missing fields become empty strings rather than errors.
         */
        private fun toStreamSourceUrl(response: LiveStreamResponseDto): FetchLiveStreamSourceURLResponse =
            FetchLiveStreamSourceURLResponse(
                response.livestream?.viewApplicationId.orEmpty(),
                response.livestream?.resourceUri.orEmpty(),
            )

        /**
         * A missing stream id fails the Single with IllegalArgumentException, while a missing
         * broadcast application id becomes an empty string.
         */
        private fun toCreateStreamResponse(response: LiveStreamResponseDto): CreateStreamResponse =
            CreateStreamResponse(
                response.livestream?.id?.toLong() ?: throw IllegalArgumentException("API returns null streamId"),
                response.livestream?.broadcastApplicationId.orEmpty(),
            )

        /**
         * Turns any thrown error in checkLiveStreamAvailability into Left, so that stream emits a
         * value instead of terminating.
         */
        private fun toErrorResult(error: Throwable): Either<BasicError, Boolean> {
            return Either.Left(error.toBasicError())
        }
    }
}
