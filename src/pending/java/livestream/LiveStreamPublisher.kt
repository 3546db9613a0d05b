package livestream

import be.t_2
import be.x_2

import cf.a_2

import fe.c_2

import app.livestream2.LiveStreamManager

import app.logging2.LogHub

import java.util.concurrent.TimeUnit

class LiveStreamPublisher(
        private val repository: LiveStreamManager
) {

    private var streamId: Long? = null
    private var active: Boolean = false
    private var timerDisposable: c_2? = null
    private var tickSubject: a_2<Long> = a_2.N0()

    // Re-emits the last tick so the next publish gets scheduled while active.
    fun republish() {
        if (active) {
            // Falls back to 0 when the subject holds no tick yet.
            val nextTick = tickSubject.P0() ?: 0L
            emit(nextTick)
        }
    }

    fun publishStream(streamId: Long?, tick: Long): t_2<Boolean> =
            if (streamId != null) {
                LogHub.instance.logWarning("TEST_COUNTER", "publish $streamId, $tick")
                repository
                        .postViewersCount(streamId, tick)
            } else
                t_2.r(true)

    fun start(id: Long) {
        this.streamId = id
        active = true
        // Every tick is delayed five seconds before publishing; success or error then re-emits, so
        // publishing repeats until stop.
        timerDisposable = tickSubject
                .o(5L, TimeUnit.SECONDS)
                .A0 { publishForTick(id, it) }
                .q0(this::onPublishSuccess, this::onPublishError)
    }

    fun stop() {
        // Disposing ends the loop; clearing active also stops republish from emitting.
        timerDisposable?.dispose()
        timerDisposable = null
        active = false
        streamId = null
    }

    private fun publishForTick(id: Long?, it: Long?): x_2<Boolean> {
        // Ticks come only from emit, which takes a non-null Long.
        return publishStream(id, it!!)
    }

    private fun onPublishSuccess(success: Boolean?) {
        republish()
    }

    private fun onPublishError(e: Throwable?) {
        republish()
    }

    fun emit(tick: Long) {
        tickSubject.e(tick)
    }

}
