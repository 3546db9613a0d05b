/*
 * Wraps android.media.MediaPlayer for one source. prepare builds the player and starts async
 * preparation. The prepared callback then applies mute, any seek asked for earlier, and
 * playWhenReady. Info, completion and error callbacks become state changes or onError calls on the
 * VideoSizeListener. The prepared flag guards every call the platform player refuses before
 * preparation, and after release a new prepare builds a fresh player.
 */
package player

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.view.Surface
import android.widget.MediaController
import com.google.android.exoplayer.chunk.Format

/**
 * Plays one video source on a surface with the platform media player, reporting its states to the
 * video size listener: 1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended.
 */
class MediaPlayer2(private val source: MediaSource, val isAd: Boolean) {

    /**
     * Receives size, state and error events; this class always passes rotation 0 and a pixel ratio
     * of 1.
     */
    interface VideoSizeListener {
        fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float)
        fun onPlaybackStateChanged(playWhenReady: Boolean, playbackState: Int)
        fun onError(e: Exception)
    }

    interface PlayerEventListener {
        fun onDecoderInitialized(format: Format, reason: Int, timeMs: Long)
        fun onDecoderDisabled(format: Format, reason: Int, timeMs: Long)
        fun onDroppedFrames(count: Int, elapsedMs: Long, durationMs: Long)
        fun onDecoderReleased(timestamp: Int, elapsedMs: Long)
        fun onInputFormatChanged(sourceId: Int, length: Long, type: Int, reason: Int, format: Format, startTimeMs: Long, endTimeMs: Long, elapsedMs: Long, durationMs: Long)
        fun onDecoderRenderedFirstFrame(sourceId: Int, length: Long, type: Int, reason: Int, format: Format, startTimeMs: Long, endTimeMs: Long)
        fun onDecoderName(decoderName: String, streamInfo: Long, index: Long)
    }

    /**
     * An error the platform player reported; what and extra are its error codes.
     */
    class PlaybackError(val what: Int, val extra: Int) : Exception("Media player error $what/$extra") {
        /**
         * True for the I/O, malformed, unsupported and timeout codes, which PlayerException counts
         * as stream errors.
         */
        val isStreamError: Boolean
            get() = extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_MALFORMED ||
                extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT
    }

    private var videoSizeListener: VideoSizeListener? = null
    private var playerEventListener: PlayerEventListener? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * The last state given to setState; seekTo reads it to leave ENDED.
     */
    private var playbackState = STATE_IDLE
    /**
     * True only from the prepared callback until release; before that the platform player rejects
     * start, pause and seekTo.
     */
    private var prepared = false
    /**
     * A position asked for before preparation, or -1 when none; the prepared callback applies it
     * and clears it.
     */
    private var pendingSeek = -1L

    var playWhenReady: Boolean = false
        set(value) {
            field = value
            // Before preparation the value is only stored, and the prepared callback reads it.
            if (prepared) setPlaying(value)
        }

    var isMuted: Boolean = false
        set(value) {
            field = value
            val volume = if (value) 0f else 1f
            // With no player yet, only the flag is stored, and the prepared callback applies it.
            mediaPlayer?.setVolume(volume, volume)
        }

    fun setVideoSizeListener(listener: VideoSizeListener) {
        videoSizeListener = listener
    }

    fun setPlayerEventListener(listener: PlayerEventListener) {
        playerEventListener = listener
    }

    /**
     * Starts loading the source; calling it again while loaded does nothing.
     */
    fun prepare() {
        // A second call while a player exists is ignored; after release a new player is built.
        if (mediaPlayer != null) return
        val player = MediaPlayer()
        mediaPlayer = player
        player.setAudioAttributes(
            AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build()
        )
        // Only an Mp4Source carries a looping option; any other source never loops.
        player.isLooping = (source as? Mp4Source)?.options?.looping ?: false
        player.setOnPreparedListener {
            prepared = true
            if (isMuted) it.setVolume(0f, 0f)
            // Example: seekTo(5000) before preparation stores 5000, which is applied here and
            // reset to -1.
            if (pendingSeek >= 0) {
                it.seekTo(pendingSeek.toInt())
                pendingSeek = -1
            }
            // READY is reported before start, so listeners see it whether or not playWhenReady is
            // set.
            setState(STATE_READY)
            if (playWhenReady) it.start()
        }
        // Sizes of zero, sent while the size is still unknown, are dropped.
        player.setOnVideoSizeChangedListener { _, width, height ->
            if (width > 0 && height > 0) videoSizeListener?.onVideoSizeChanged(width, height, 0, 1f)
        }
        player.setOnInfoListener { _, what, _ ->
            when (what) {
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> setState(STATE_BUFFERING)
                MediaPlayer.MEDIA_INFO_BUFFERING_END -> setState(STATE_READY)
            }
            // The info is marked as not handled; only buffering start and end change the state.
            false
        }
        // A looping player never completes, so ENDED comes only at the end of a source that does
        // not loop.
        player.setOnCompletionListener { setState(STATE_ENDED) }
        player.setOnErrorListener { _, what, extra ->
            videoSizeListener?.onError(PlaybackError(what, extra))
            // Returning true marks the error as handled, so the platform player does not also call
            // the completion listener.
            true
        }
        try {
            // The user agent goes out as a request header. If this throws, the error goes to
            // onError, the state stays as it was, and mediaPlayer stays set, so prepare does
            // nothing again until release.
            player.setDataSource(source.context, source.uri, mapOf("User-Agent" to source.userAgent))
            setState(STATE_PREPARING)
            player.prepareAsync()
        } catch (e: Exception) {
            videoSizeListener?.onError(e)
        }
    }

    fun setSurface(surface: Surface) {
        mediaPlayer?.setSurface(surface)
    }

    fun seekTo(positionMs: Long) {
        val player = mediaPlayer
        // Before preparation the position is only remembered, and the last request wins.
        if (player != null && prepared) player.seekTo(positionMs.toInt()) else pendingSeek = positionMs
        // Seeking after the end reports READY, so listeners leave the ended state.
        if (playbackState == STATE_ENDED) setState(STATE_READY)
    }

    /**
     * Stays 0 until prepared, whatever the platform player reports.
     */
    fun currentPosition(): Long = if (prepared) mediaPlayer?.currentPosition?.toLong() ?: 0L else 0L

    fun setPlaying(playing: Boolean) {
        // Ignored with no player or before preparation; playWhenReady carries the wish to play
        // across preparation.
        val player = mediaPlayer ?: return
        if (!prepared) return
        if (playing && !player.isPlaying) player.start()
        if (!playing && player.isPlaying) player.pause()
    }

    fun release() {
        // The native player is freed; prepared and the state reset without notifying anyone, and
        // the listeners stay set.
        mediaPlayer?.release()
        mediaPlayer = null
        prepared = false
        playbackState = STATE_IDLE
    }

    /**
     * Control of this player for a media controller.
     */
    fun playerControl(): MediaController.MediaPlayerControl = object : MediaController.MediaPlayerControl {
        override fun start() = setPlaying(true)
        override fun pause() = setPlaying(false)
        // Stays 0 until prepared.
        override fun getDuration(): Int = if (prepared) mediaPlayer?.duration ?: 0 else 0
        override fun getCurrentPosition(): Int = currentPosition().toInt()
        override fun seekTo(pos: Int) = this@MediaPlayer2.seekTo(pos.toLong())
        override fun isPlaying(): Boolean = prepared && mediaPlayer?.isPlaying == true
        // Buffering progress is not tracked, so the controller always gets 0.
        override fun getBufferPercentage(): Int = 0
        override fun canPause(): Boolean = true
        override fun canSeekBackward(): Boolean = true
        override fun canSeekForward(): Boolean = true
        override fun getAudioSessionId(): Int = mediaPlayer?.audioSessionId ?: 0
    }

    private fun setState(state: Int) {
        playbackState = state
        // Listeners get the current playWhenReady with every state.
        videoSizeListener?.onPlaybackStateChanged(playWhenReady, state)
    }

    companion object {
        const val STATE_IDLE = 1
        const val STATE_PREPARING = 2
        const val STATE_BUFFERING = 3
        const val STATE_READY = 4
        const val STATE_ENDED = 5
    }
}
