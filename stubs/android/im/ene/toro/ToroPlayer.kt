/*
 * Stand-in for Toro's player contract (im.ene.toro, not served by a registry here), with the
 * members the app's video holders implement.
 */
package im.ene.toro

import android.view.View
import im.ene.toro.media.PlaybackInfo
import im.ene.toro.widget.Container

interface ToroPlayer {
    fun getPlayerView(): View

    fun getCurrentPlaybackInfo(): PlaybackInfo

    fun initialize(container: Container, playbackInfo: PlaybackInfo)

    fun play()

    fun pause()

    fun isPlaying(): Boolean

    fun release()

    fun wantsToPlay(): Boolean

    fun getPlayerOrder(): Int
}
