/*
 * Supplies a MusicPlayer that does nothing. Every method is an empty body or returns a fixed
 * value. It reports a player that is not playing, is not muted, is at position 0 and never gets
 * audio focus. resolveUri yields null and resolveRedirect hands back its input, so code that needs
 * a MusicPlayer can run without producing sound.
 */
package playback3

import player.PlayerModel
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTrack

class NoOpMusicPlayer() : MusicPlayer {

    override fun onError2(s: String) {
    }

    override fun stop2() {
    }

    override fun resolveUri(uri: String): String? {
        // Always null, so callers fall into their missing-value path.
        return null
    }

    override fun setVolume2(volume: Float) {
    }

    override fun seekTo2(progress: Int) {
    }

    override fun onException(e: Exception) {
    }

    override fun pause2() {
    }

    override fun isMuted(): Boolean {
        // Never reports muted.
        return false
    }

    override fun getCurrentPosition(): Int {
        // The position is always 0.
        return 0
    }

    override fun isPlaying(): Boolean {
        // Never reports playing, whatever was called before.
        return false
    }

    override fun release() {
    }

    override fun skipToPrevious() {
    }

    override fun onModelLoaded(model: PlayerModel) {
    }

    override fun skipToNext() {
    }

    override fun onPlaybackCompleted() {
    }

    override fun setRepeat(repeat: Boolean) {
    }

    override fun showMessage(message: String) {
    }

    override fun playUrl(fileUrl: String) {
    }

    /**
     * The empty body never throws IOException.
     */
    override fun playTrack(albumTrack: MusicAlbumTrack) {
    }

    override fun onPlaybackStarted() {
    }

    override fun setVolume(volume: Float) {
    }

    override fun stop() {
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun reset() {
    }

    override fun restart() {
    }

    override fun seekTo(ms: Int) {
    }

    override fun playUrlImpl(fileUrl: String) {
    }

    override fun resolveRedirect(uri: String): String {
        // Returns the input unchanged, as if there were no redirects.
        return uri
    }

    override fun cancelNotification() {
    }

    override fun requestAudioFocus(): Boolean {
        // Always reports that audio focus was not granted.
        return false
    }

    override fun abandonAudioFocus() {
    }

    override fun playTrackImpl(albumTrack: MusicAlbumTrack) {
    }
}
