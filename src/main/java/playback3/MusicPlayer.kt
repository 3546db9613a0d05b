/*
 * Declares the contract for a music player: track and URL playback, pause, resume and stop,
 * seeking, volume and mute, repeat and skipping, audio focus, notification cancelling, and
 * callbacks for model load, start, completion, errors and messages.
 */
package playback3

import java.io.IOException

import player.PlayerModel
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTrack

interface MusicPlayer {

   fun onError2(s: String)

   /**
    * The result may be null, so callers must handle a missing value.
    */
   fun resolveUri(uri: String): String?

    fun seekTo2(progress: Int)

    fun onException(e: Exception)

    fun stop2()

    fun onPlaybackCompleted()

    fun pause2()

    fun showMessage(message: String)

    fun getCurrentPosition(): Int

    fun setVolume2(volume: Float)

    fun playUrl(fileUrl: String)

    fun setRepeat(repeat: Boolean)

    fun skipToNext()

    fun onModelLoaded(model: PlayerModel)

    fun skipToPrevious()

    fun isMuted(): Boolean

    /**
     * Playing a track may fail with IOException, which callers must catch.
     */
    @Throws(IOException::class)
    fun playTrack(albumTrack: MusicAlbumTrack)

    fun isPlaying(): Boolean

    fun onPlaybackStarted()

    fun release()

    fun setVolume(volume: Float)

    fun stop()

    fun pause()

    fun resume()

    fun reset()

    fun restart()

    fun seekTo(ms: Int)

    fun playUrlImpl(fileUrl: String)

    /**
     * The address the redirects of uri lead to.
     */
    fun resolveRedirect(uri: String): String

    fun cancelNotification()

    /**
     * Returns whether audio focus was granted.
     */
    fun requestAudioFocus(): Boolean

    fun abandonAudioFocus()

    /**
     * Like playTrack, this may throw IOException.
     */
    @Throws(IOException::class)
    fun playTrackImpl(albumTrack: MusicAlbumTrack)
}
