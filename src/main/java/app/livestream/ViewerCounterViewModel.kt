/*
 * Controls a viewer-count publisher for the stream in streamId and passes live stream subscribe,
 * unsubscribe and stop calls to LiveStreamManager. streamId must be set before startViewerCounter
 * is called; otherwise that method only logs.
 */
package app.livestream

import androidx.lifecycle.ViewModel
import livestream.LiveStreamPublisher
import app.logging2.LogHub
import app.livestream2.LiveStreamManager

class ViewerCounterViewModel(
    private val liveStreamRepository: LiveStreamManager
) : ViewModel() {

    var streamId: Long? = null

    /**
     * Built on first use, so calling stopViewerCounter or updateViewerCount first also creates it.
     */
    private val viewerCounterMonitor by lazy {
        LiveStreamPublisher(liveStreamRepository)
    }

    fun startViewerCounter() {
        when (streamId) {
            null -> LogHub.instance.infoLive(TAG, " unable to start view counter monitor, stream id == null")
            else -> {
                LogHub.instance.infoLive(TAG, streamId.toString())
                // streamId is a mutable property and cannot be smart-cast here, so the 0 fallback
                // only satisfies the type.
                viewerCounterMonitor.start(streamId ?: 0)
            }
        }
    }

    fun stopViewerCounter() {
        viewerCounterMonitor.stop()
        LogHub.instance.infoLive(TAG, "viewer counter monitor stopped")
    }

    fun updateViewerCount(newCount: Long) {
        viewerCounterMonitor.emit(newCount)
    }

    fun startLiveStream(){
        liveStreamRepository.subscribeLiveStream()
    }

    fun stopLiveStream() {
        liveStreamRepository.unsubscribeLiveStream()
    }

    fun finishLiveStream(){
        liveStreamRepository.stopLiveStream()
    }

    companion object {
        private const val TAG = "ArtistBroadcastActivityVM"
    }
}
