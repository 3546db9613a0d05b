/*
 * Publishes a stream's viewer count about every five seconds while active. start subscribes to a
 * tick subject through a five-second delay, and each tick posts through the manager. Success or
 * failure then calls republish, which pushes the latest tick back into the subject and restarts
 * the delay. Nothing posts until emit is called after start. stop disposes the subscription and
 * clears the flag, which ends the loop.
 */
package livestream

import io.reactivex.Single as t_2
import io.reactivex.SingleSource as x_2

import io.reactivex.subjects.BehaviorSubject as a_2

import io.reactivex.disposables.Disposable as c_2

import app.livestream2.LiveStreamManager

import app.logging2.LogHub

import java.util.concurrent.TimeUnit

class LiveStreamPublisher(
        private val repository: LiveStreamManager
) {

    private var streamId: Long? = null
    private var active: Boolean = false
    private var timerDisposable: c_2? = null
    private var tickSubject: a_2<Long> = a_2.create()

    // Re-emits the last tick so the next publish gets scheduled while active.
    fun republish() {
        if (active) {
            // Before any emit the subject holds no value, so the loop re-sends 0.
            val nextTick = tickSubject.value ?: 0L
            emit(nextTick)
        }
    }

    /**
     * A null id skips the post and yields true, so the cycle still continues.
     */
    fun publishStream(streamId: Long?, tick: Long): t_2<Boolean> =
            if (streamId != null) {
                LogHub.instance.logWarning("TEST_COUNTER", "publish $streamId, $tick")
                repository
                        .postViewersCount(streamId, tick)
            } else
                t_2.just(true)

    fun start(id: Long) {
        this.streamId = id
        active = true
        // Overlapping ticks are all posted, because flatMapSingle does not wait for an earlier
        // post to finish.
        timerDisposable = tickSubject
                .delay(5L, TimeUnit.SECONDS)
                .flatMapSingle { publishForTick(id, it) }
                .subscribe(this::onPublishSuccess, this::onPublishError)
    }

    fun stop() {
        timerDisposable?.dispose()
        timerDisposable = null
        active = false
        streamId = null
    }

    private fun publishForTick(id: Long?, it: Long?): x_2<Boolean> {
        // A failed post turns into false instead of ending the subscription. The !! throws if the
        // tick is null.
        return publishStream(id, it!!).onErrorReturnItem(false)
    }

    private fun onPublishSuccess(success: Boolean?) {
        republish()
    }

    private fun onPublishError(e: Throwable?) {
        republish()
    }

    fun emit(tick: Long) {
        tickSubject.onNext(tick)
    }

}
