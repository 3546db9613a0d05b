/*
 * Stand-in for Toro's ExoPlayer helper (im.ene.toro.exoplayer, over ExoPlayer; neither is served by
 * a registry here), with the members the app calls. There is no video decoder on this host: the
 * helper keeps its player's state, but nothing plays, so isPlaying stays false.
 */
package im.ene.toro.exoplayer

import android.net.Uri
import im.ene.toro.ToroPlayer
import im.ene.toro.media.PlaybackInfo
import im.ene.toro.widget.Container

class ExoPlayerViewHelper(private val player: ToroPlayer, val uri: Uri) {

    private var playbackInfo = PlaybackInfo()
    private var container: Container? = null

    fun initialize(container: Container, playbackInfo: PlaybackInfo) {
        this.container = container
        this.playbackInfo = playbackInfo
    }

    fun play() {}

    fun pause() {}

    val isPlaying: Boolean
        get() = false

    val latestPlaybackInfo: PlaybackInfo
        get() = playbackInfo

    fun release() {
        container = null
    }
}
