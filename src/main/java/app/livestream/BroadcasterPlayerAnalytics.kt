package app.livestream

import account.AccountRepository
import com.bambuser.broadcaster.BroadcastPlayer
import com.bambuser.broadcaster.PlayerState
import app.logging2.LiveStreamLogger
import app.livestream2.LiveStreamManager

/** Monitors BroadcastPlayer events for analytics, in particular it will log one Paper Trail event for each time the player connects/disconnects. */
class BroadcasterPlayerAnalytics(
    private val accountRepository: AccountRepository,
    private val liveStreamRepository: LiveStreamManager,
    private val paperTrailLogger: LiveStreamLogger
) : BroadcastPlayer.Observer {
    /** True if the player has been/is in a 'playing' state, i.e. it gets reset to false if the broadcaster finishes broadcasting. */
    private var playing = false

    /** Returns true if the player is or was last known to be in a 'playing-ish' state. */
    private fun isPlaybackState(playerState: com.bambuser.broadcaster.PlayerState?) = when {
        // Once playing, transient states keep counting as playback, so a brief buffer or reload
        // does not log a disconnect.
        playing -> when (playerState) {
            //Once playing, construction, loading and buffering states also count as playback.
            com.bambuser.broadcaster.PlayerState.CONSTRUCTION,
            com.bambuser.broadcaster.PlayerState.LOADING,
            com.bambuser.broadcaster.PlayerState.BUFFERING,
            com.bambuser.broadcaster.PlayerState.PLAYING -> true
            // A null state or any terminal state ends playback and clears the playing flag.
            null,
            com.bambuser.broadcaster.PlayerState.PAUSED,
            com.bambuser.broadcaster.PlayerState.COMPLETED,
            com.bambuser.broadcaster.PlayerState.ERROR,
            com.bambuser.broadcaster.PlayerState.CLOSED -> false
        }
        else -> playerState == com.bambuser.broadcaster.PlayerState.PLAYING
    }

    /**
     * Tracks state changes and logs a Paper Trail event when the player enters or leaves playback.
     */
    fun onPlayerStateChanged(playerState: com.bambuser.broadcaster.PlayerState?) {
        // The previous value is kept so that only changes across the playback boundary are logged,
        // not every state update.
        val wasPlaying = playing
        playing = isPlaybackState(playerState)
        "Live stream player state is $playerState"
        if (wasPlaying != playing) {
            //We've crossed 'playback' state boundary, log a Paper Trail message.
            val currentStreamId = liveStreamRepository.getRequestedStreamId()
            // A null or blank stream id skips logging, even though the playing flag is still
            // updated.
            if (!currentStreamId.isNullOrBlank()) {
                logConnectionState(currentStreamId, playerState)
            }
        }
    }

    private fun logConnectionState(currentStreamId: String, playerState: com.bambuser.broadcaster.PlayerState?) {
        // Example: leaving playback on ERROR gives "Disconnected ERROR"; a null state gives
        // "Disconnected null".
        val s = if (playing) "Connected" else "Disconnected ${playerState?.name}"
        val account = accountRepository.getCurrentAccount()
        //Log the account's display name and id along with the connection state
        val message = "${account?.displayName} (${account?.id}) $s  - stream $currentStreamId"
        paperTrailLogger.logLiveStream(currentStreamId, message)
    }

    override fun onBroadcastLoaded(broadcastLoaded: Boolean, someInt1: Int, someInt2: Int) = Unit
    override fun onStateChange(playerState: com.bambuser.broadcaster.PlayerState) {
        onPlayerStateChanged(playerState)
    }
}
