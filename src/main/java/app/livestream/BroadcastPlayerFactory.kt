package app.livestream

import android.app.Application
import com.bambuser.broadcaster.BroadcastPlayer
import com.bambuser.broadcaster.PlayerState

/**
 * Used to create BroadcastPlayer instances for live stream playback. Player events are passed to
 * [BroadcasterPlayerAnalytics] as well as to the given observer.
 */
class BroadcastPlayerFactory(
    private val application: Application,
    private val broadcasterPlayerAnalytics: BroadcasterPlayerAnalytics
) {
    /**
     * Wraps the observer so analytics sees each event before the caller's observer does.
     */
    fun createPlayer(resourceUri: String, applicationId: String, observer: BroadcastPlayer.Observer): BroadcastPlayer {
        return BroadcastPlayer(application, resourceUri, applicationId, object : BroadcastPlayer.Observer {
            override fun onBroadcastLoaded(broadcastLoaded: Boolean, someInt1: Int, someInt2: Int) {
                broadcasterPlayerAnalytics.onBroadcastLoaded(broadcastLoaded, someInt1, someInt2)
                observer.onBroadcastLoaded(broadcastLoaded, someInt1, someInt2)
            }

            override fun onStateChange(playerState: PlayerState) {
                broadcasterPlayerAnalytics.onStateChange(playerState)
                observer.onStateChange(playerState)
            }
        })
    }
}
