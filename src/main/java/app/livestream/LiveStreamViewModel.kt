/*
 * Drives playback of one live stream and publishes two LiveData outputs: state for the screen
 * phase and viewState for playback status. On construction it starts watching stream state and
 * chat access, then calls load(). load() emits Loading, then either a paywall or a "starting soon"
 * message followed by a ready player once the stream reports LIVE with an id. Player callbacks and
 * stream-state changes reach viewState only through setViewState, which applies the transition
 * rules. A 60-second timer stops the stream once it has gone LIVE, and onCleared releases every
 * subscription and the player.
 */
package app.livestream

import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.groups.GroupRepository
import app.livestream2.FetchLiveStreamSourceURLResponse
import app.livestream2.LiveStreamManager
import app.livestream2.LiveStreamState
import billing5.ProductLoader
import billing5.SubscriptionPlan
import chat.StreamAccessState
import com.bambuser.broadcaster.BroadcastPlayer
import com.bambuser.broadcaster.PlayerState
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import retrofit2.HttpException
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.service.messaging.dto.LiveStreamStateDto
import uk.co.valroro.domain.livechat.data.GetLiveStreamRequiredSubscription
import uk.co.valroro.odins.R
import java.util.concurrent.TimeUnit

class LiveStreamViewModel(
    private val application: Application,
    private val appRepository: AppRepository,
    private val liveStreamRepository: LiveStreamManager,
    private val chatRepository: ChatRepository,
    private val getLiveStreamRequiredSubscription: GetLiveStreamRequiredSubscription,
    private val broadcastPlayerFactory: BroadcastPlayerFactory,
    groupsRepository: GroupRepository,
    private val playerDimensions: AspectRatioFormatter,
    private val restoreOwnedSubscriptions: ProductLoader,
) : ViewModel() {
    /**
     * Screen phases posted to state; Error.action is what a retry should run, which load() sets to
     * itself.
     */
    sealed class State {
        object Loading : State()
        data class Error(val throwable: Throwable, val action: (() -> Unit)?) : State()

        sealed class Initialized: State() {
            data class PreparingStream(val message: CharSequence): Initialized()
            data class StreamReady(val player: BroadcastPlayer, val dimensionRatio: String): Initialized()
            data class BehindPaywall(val requiredSubscriptions: List<SubscriptionPlan>): Initialized()

            /**
             * True only for the BehindPaywall subclass.
             */
            val isBehindPaywall: Boolean
                get() = this is BehindPaywall
        }
    }

    /**
     * Player currently loaded; createPlayer closes the previous one before replacing it, and
     * onCleared closes the last.
     */
    internal var player: BroadcastPlayer? = null

    private val stateData: MutableLiveData<State> = MutableLiveData()
    val state: LiveData<State> = stateData

    private val viewStateData: MutableLiveData<LiveStreamStatus> = MutableLiveData()
    val viewState: LiveData<LiveStreamStatus> = viewStateData

    /**
     * Both loaders start already disposed, so the first dispose() in scheduleStreamFinish or
     * load() is a no-op.
     */
    private var streamFinisher: Disposable = Disposables.disposed()
    private var liveStreamLoader: Disposable = Disposables.disposed()
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Shared by every player this view model creates; as a PublishSubject it delivers only events
     * raised after initializeStream subscribes to it.
     */
    private val broadcastSubject = PublishSubject.create<OnBroadcastLoaded>()

    private val broadcastObserver =
        object : BroadcastPlayer.Observer {
            override fun onBroadcastLoaded(live: Boolean, width: Int, height: Int) {
                Log.d(TAG, "onBroadcastLoaded(live=$live, width=$width, height=$height)")
                // Only the dimensions are forwarded; the live flag is logged and dropped.
                broadcastSubject.onNext(OnBroadcastLoaded(width, height))
            }

            override fun onStateChange(state: PlayerState?) {
                onPlayerStateChanged(state)
            }
        }

    init {
        // load() runs last, so the state and chat observers are already subscribed when the first
        // states are emitted.
        groupsRepository.getRequestDisposables().addTo(disposables)
        observeLiveStreamState()
        observeChatStatus()
        load()
    }

    private fun onStreamStateChanged(q: LiveStreamState) {
        Log.d(TAG, "exoPlayerFragmentVM on stream state changed ${q.type.name}")
        // Nothing changes until viewState already holds a status, because the next status is
        // derived from the current one.
        viewState.value?.let { setViewState(it.transition(q.type)) }
    }

    private fun onPlayerStateChanged(state: PlayerState?) {
        if (state == null) return
        // Player callbacks are ignored while the stream is OFF.
        if (liveStreamRepository.currentState().type == LiveStreamStateDto.OFF) return
        when (state) {
            PlayerState.CONSTRUCTION, PlayerState.BUFFERING, PlayerState.LOADING ->
                setViewState(LiveStreamStatus.Buffering)
            PlayerState.PLAYING, PlayerState.PAUSED ->
                setViewState(LiveStreamStatus.Playing)
            PlayerState.ERROR ->
                setViewState(LiveStreamStatus.Error(StreamErrorType.StreamError))
            // These states do not set a status directly; they stop the stream and let the
            // resulting stream-state change drive viewState.
            PlayerState.COMPLETED, PlayerState.CLOSED ->
                liveStreamRepository.stopLiveStream()
            else -> Unit
        }
    }

    /**
     * Applies the allowed transitions before posting: an equal status is dropped, and other status
     * types keep the current value. For example, with current Error(StreamError), a Buffering
     * request keeps Error, and with current Finished, an Error request stays Finished.
     */
    private fun setViewState(newState: LiveStreamStatus) {
        val current = viewStateData.value
        Log.d(TAG, "$ Requesting state change from: $current to: ${newState::class.java.simpleName}")
        if (current == newState) {
            Log.d(TAG, "Requesting the same state ${newState::class.java.simpleName}")
            return
        }
        val targetState: LiveStreamStatus? =
            when (newState) {
                LiveStreamStatus.Finished,
                LiveStreamStatus.Starting,
                LiveStreamStatus.Playing -> newState
                LiveStreamStatus.Buffering -> {
                    // Only UserConnectivity and StreamError errors hold against Buffering; any
                    // other error is replaced by Buffering.
                    if (current is LiveStreamStatus.Error && (current.playerError == StreamErrorType.UserConnectivity || current.playerError == StreamErrorType.StreamError)) {
                        current
                    } else {
                        newState
                    }
                }
                is LiveStreamStatus.Error -> {
                    if (current is LiveStreamStatus.Finished) {
                        LiveStreamStatus.Finished
                    } else {
                        newState
                    }
                }
                else -> current
            }
        Log.d(TAG, "setting new state to player ${current?.javaClass?.simpleName} ${targetState?.javaClass?.simpleName}")
        // postValue lets this run on player or Rx threads, but the LiveData value updates later on
        // the main thread.
        viewStateData.postValue(targetState)
    }

    private fun handleStreamState(q: LiveStreamState) {
        when (q.type) {
            // Each LIVE event cancels and restarts the finish timer.
            LiveStreamStateDto.LIVE -> scheduleStreamFinish()
            LiveStreamStateDto.STANDBY -> {
                // STANDBY cancels the pending timer and stops the stream at once.
                streamFinisher.dispose()
                liveStreamRepository.stopLiveStream()
            }
            else -> Log.d(TAG, "Stream received ${q.type}")
        }
    }

    /**
     * Waits for the first LIVE state whose streamId is non-null, since a null from fromCallable
     * completes the Maybe empty and is skipped. It then fetches the URL for that id. If the state
     * stream completes with no such state, firstOrError fails with NoSuchElementException.
     */
    private fun observeStreamUrl(): Single<State> {
        return liveStreamRepository.getStateObservable()
            .doOnNext { Log.d(TAG, "Looking for live stream state. Received $it") }
            .filter { it.type == LiveStreamStateDto.LIVE }
            .flatMapMaybe { state -> Maybe.fromCallable { state.streamId } }
            .take(1)
            .firstOrError()
            .flatMap(::fetchStreamUrl)
    }

    private fun scheduleStreamFinish() {
        streamFinisher.dispose()
        // The timer runs for STREAM_FINISHER_TIMEOUT seconds; an earlier timer is disposed first,
        // so at most one is pending.
        streamFinisher = Single.timer(STREAM_FINISHER_TIMEOUT, TimeUnit.SECONDS).subscribeBy(onError = {
            Log.e(TAG, "Failed to stop stream", it)
        }, onSuccess = {
            when (liveStreamRepository.currentState().type) {
                // The stream stops only if it is still LIVE or STANDBY when the timer fires.
                LiveStreamStateDto.LIVE, LiveStreamStateDto.STANDBY -> liveStreamRepository.stopLiveStream()
                else -> Unit
            }
        })
    }

    private fun handleFetchError(e: Throwable, streamId: String): Single<State> {
        // Only an HTTP 404 leads to a retry; every other error passes through unchanged to
        // load()'s error handler.
        return if (e is HttpException && e.code() == 404) {
            // No access yet: restore owned subscriptions, then try again
            restoreOwnedSubscriptions.invoke().andThen(initializeStream(streamId))
        } else {
            Single.error(e)
        }
    }

    private fun createPlayer(data: FetchLiveStreamSourceURLResponse): Pair<BroadcastPlayer, Observable<OnBroadcastLoaded>> {
        val newPlayer =
            broadcastPlayerFactory.createPlayer(data.streamUrl, data.applicationId, broadcastObserver)
        // The old player is closed after the new one is built, so a factory failure leaves the
        // current player in place.
        player?.close()
        player = newPlayer
        // load() starts playback loading; the dimensions arrive later through
        // broadcastObserver.onBroadcastLoaded.
        newPlayer.load()
        return newPlayer to broadcastSubject
    }

    private fun fetchStreamUrl(streamId: String): Single<State> =
        initializeStream(streamId)
            .onErrorResumeNext { e ->
                Log.w(TAG, "Received error while fetching live stream url", e)
                handleFetchError(e, streamId)
            }
            .doOnSuccess {
                Log.d(TAG, "Fetched stream url for streamId=$streamId url=$it")
            }

    /**
     * Uses the repository's holding message when it returns one, otherwise the bundled "starting
     * soon" string.
     */
    private fun createStartingSoonState(): State.Initialized.PreparingStream {
        val message: CharSequence =
            appRepository.liveStreamHoldingMessage() ?: application.getString(R.string.livestream_status_starting_soon)
        return State.Initialized.PreparingStream(message = message)
    }

    /**
     * Fetches the source URL on the io scheduler, builds and loads a player, then completes with
     * StreamReady on the first broadcast-loaded event. The width and height are turned into a
     * ratio string by playerDimensions.
     */
    private fun initializeStream(streamId: String): Single<State> {
        return liveStreamRepository.fetchStreamUrl(streamId)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { Log.d(TAG, "Fetching stream url for streamId=$streamId") }
            .flatMap {
                val (player, observable) = createPlayer(it)
                observable.take(1)
                    .firstOrError()
                    .map { info ->
                        val (width, height) = info
                        val ratio = playerDimensions.ratio(width, height)
                        Log.d(TAG, "Received stream of width=$width height=$height ratio=$ratio")
                        State.Initialized.StreamReady(player, ratio)
                    }
            }
    }

    fun load() {
        // Cancels any earlier load, so a retry restarts the whole sequence instead of running two
        // in parallel.
        liveStreamLoader.dispose()
        liveStreamLoader = buildInitialState()
            .subscribeOn(Schedulers.io())
            .doOnNext { Log.d(TAG, "loadState() $it") }
            .takeUntil { it is State.Initialized.BehindPaywall }
            .subscribeBy(onNext = stateData::postValue, onError = {
                Log.e(TAG, "Failed to load live stream state", it)
                stateData.postValue(State.Error(throwable = it, action = this::load))
            })
    }

    override fun onCleared() {
        // clear() disposes the chat, stream-state and group subscriptions while keeping the
        // container usable.
        disposables.clear()
        liveStreamLoader.dispose()
        player?.close()
        streamFinisher.dispose()
        liveStreamRepository.clearStreamId()
    }

    /**
     * Always emits Loading first, then looks up required subscriptions. An empty list emits
     * PreparingStream followed by StreamReady once the URL resolves; a non-empty list emits a
     * single BehindPaywall.
     */
    private fun buildInitialState(): Observable<State> {
        val checkStreaming =
            getLiveStreamRequiredSubscription.getRequiredSubscriptions()
                .toObservable()
                .flatMap {
                    if (it.isEmpty()) {
                        Observable.just<State>(createStartingSoonState())
                            .mergeWith(observeStreamUrl())
                    } else {
                        Observable.just<State>(State.Initialized.BehindPaywall(it))
                    }
                }
        return Observable.just<State>(State.Loading).mergeWith(checkStreaming)
    }

    fun setStreamId(streamId: String?) {
        // Null or empty ids are ignored, so any previously requested id stays in effect.
        if (!streamId.isNullOrEmpty()) {
            liveStreamRepository.setRequestedStreamId(streamId)
        }
    }

    /**
     * On the first NOT_ALLOWED_FREE_USER chat state, stops the stream and posts a paywall. An
     * empty required-subscription list is replaced with the premium plan, so the paywall always
     * lists at least one plan.
     */
    private fun observeChatStatus() {
        val observeSpectator =
            chatRepository
                .getConnectionStateObservable()
                .doOnError { Log.e(TAG, "Received error while observing chat status") }
                .filter { it === StreamAccessState.NOT_ALLOWED_FREE_USER }
                .take(1)
                .firstOrError()
                .doOnSuccess { Log.i(TAG, "chat status changed to $it") }
                .doOnSuccess { liveStreamRepository.stopLiveStream() }
                .flatMap {
                    getLiveStreamRequiredSubscription
                        .getRequiredSubscriptions()
                        .map { if (it.isEmpty()) listOf(SubscriptionPlan.premium) else it }
                        .map(State.Initialized::BehindPaywall)
                }
        // A chat-stream error is only logged, and no paywall is posted.
        observeSpectator.subscribeBy(onError = {
            Log.e(TAG, "Failed to observe end of live chat", it)
        }, onSuccess = stateData::postValue)
            .addTo(disposables)
    }

    /**
     * Reacts to stream-state events only while state currently holds StreamReady, read again for
     * each event. Each event first updates the finish timer, then the playback status.
     */
    private fun observeLiveStreamState() {
        val observeStart =
            liveStreamRepository.getStateObservable()
                .filter { state.value is State.Initialized.StreamReady }
        observeStart.subscribeBy(onError = {
            Log.e(TAG, "Failed to observe liveStreamStateSubject()", it)
        }, onNext = {
            handleStreamState(it)
            onStreamStateChanged(it)
        })
            .addTo(disposables)
    }

    fun clearSurface() {
        // Detaches the player's rendering surface and keeps the player loaded.
        player?.setSurfaceView(null)
    }

    /**
     * Destructured in initializeStream as (width, height).
     */
    private data class OnBroadcastLoaded(val width: Int, val height: Int)

    companion object {
        private const val TAG = "LiveStream:LiveStreamViewModel"
        /**
         * Delay in seconds before a LIVE or STANDBY stream is stopped by scheduleStreamFinish.
         */
        private const val STREAM_FINISHER_TIMEOUT = 60L
    }
}
