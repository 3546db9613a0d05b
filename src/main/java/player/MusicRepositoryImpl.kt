/*
 * Drives music playback through the attached MusicPlayer view. It owns a PlayerModel queue, loads
 * the current track from disk or by URL, and turns prepare, completion, skip, focus and error
 * callbacks into model changes. attachView must come first, since every method that needs the view
 * returns quietly while none is attached. After most changes it pushes the model back to the view
 * with onModelLoaded. playWhenPrepared and pausedByFocusLoss carry the user's intent across async
 * preparation and audio focus loss.
 */
package player

import android.content.Context
import android.media.AudioManager
import javax.inject.Inject
import playback3.MusicPlayer
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTrack

/**
 * Presenter of the music player service: keeps the queue in a PlayerModel and tells the attached
 * player what to play, pause or stop.
 */
class MusicRepositoryImpl @Inject constructor() {

    private var view: MusicPlayer? = null
    private var model = PlayerModel()
    /**
     * Set only by a transient focus loss while playing, so regaining focus resumes only what that
     * loss paused.
     */
    private var pausedByFocusLoss = false
    /**
     * False after a track is loaded paused; the next startPlayback uses it up instead of playing.
     */
    private var playWhenPrepared = true

    fun attachView(view: MusicPlayer) {
        this.view = view
    }

    fun detachView() {
        view = null
    }

    fun model(): PlayerModel = model

    fun refresh() {
        // Sends the model again without touching the player.
        view?.onModelLoaded(model)
    }

    /**
     * Queues the track and the ones after it in its album and plays it.
     */
    fun playTrack(context: Context, albumTrack: MusicAlbumTrack) {
        // The new queue starts at index 0 of allTracks and keeps only the repeat setting from the
        // old model; shuffle starts off and a new model starts paused.
        model = PlayerModel(albumTrack.allTracks, 0).also {
            it.repeating = model.repeating
        }
        load(context, true)
    }

    private fun load(context: Context, autoPlay: Boolean) {
        // With no view or an empty queue, nothing loads and the view is not told.
        val player = view ?: return
        val track = model.currentTrack() ?: return
        // Position, duration and buffer belong to the previous track until onPrepared, so they are
        // cleared here.
        model.isPositionKnown = false
        model.durationMs = 0
        model.bufferPercent = 0
        model.isPaused = !autoPlay
        playWhenPrepared = autoPlay
        try {
            // Downloaded tracks play from local storage; the rest stream from sourceUrl.
            if (track.isDownloaded(context)) {
                player.playTrackImpl(track)
            } else {
                player.playUrlImpl(track.sourceUrl)
            }
        } catch (e: Exception) {
            // A failed start goes to the view, and the model is still pushed below.
            player.onException(e)
        }
        player.onModelLoaded(model)
    }

    /**
     * Plays a streamed file from the address its redirects lead to.
     */
    fun setFileUrl(fileUrl: String) {
        val player = view ?: return
        // If following redirects throws, the original address is played.
        val resolved = try {
            player.resolveRedirect(fileUrl)
        } catch (e: Exception) {
            fileUrl
        }
        player.playUrl(resolved)
    }

    fun onPrepared(duration: Int) {
        // Called once the player has prepared; seeks and position reads work only after this.
        model.durationMs = duration
        model.isPositionKnown = true
    }

    fun updateBuffer(percent: Int) {
        model.bufferPercent = percent
    }

    /**
     * Starts or resumes playback when the queue has a track and audio focus is granted; unless
     * the queue was loaded paused, as after a skip while paused.
     */
    fun startPlayback(context: Context) {
        val player = view ?: return
        if (model.currentTrack() == null) return
        // Example: skipToNext while paused loads the track with autoPlay false, so the
        // startPlayback that follows preparation lands here and the track stays paused.
        if (!playWhenPrepared) {
            // The track was loaded without auto play: only the first start after it is skipped.
            playWhenPrepared = true
            notifyState()
            return
        }
        // Without audio focus nothing starts, and the model stays as it was.
        if (!player.requestAudioFocus()) return
        player.resume()
        model.isPaused = false
        pausedByFocusLoss = false
        notifyState()
    }

    fun pause() {
        val player = view ?: return
        // The model is marked paused even when the player was not playing.
        if (player.isPlaying()) player.pause()
        model.isPaused = true
        notifyState()
    }

    fun togglePlayPause(context: Context) {
        // Needs no view itself; startPlayback and pause each check for one.
        if (model.isPaused) startPlayback(context) else pause()
    }

    fun stop() {
        val player = view ?: return
        // Stops playback, gives up focus and removes the notification; the queue is kept.
        player.stop()
        player.abandonAudioFocus()
        player.cancelNotification()
        model.isPaused = true
        // The model is pushed directly, without the setRepeat that notifyState sends.
        player.onModelLoaded(model)
    }

    /**
     * Stops and empties the queue, so that the next track chosen is loaded anew.
     */
    fun clear() {
        stop()
        model = PlayerModel()
    }

    fun seek(position: Int) {
        // Ignored until onPrepared has run for the current track.
        if (model.isPositionKnown) view?.seekTo(position)
    }

    fun playbackPosition(): Long = if (model.isPositionKnown) view?.getCurrentPosition()?.toLong() ?: 0L else 0L

    fun onPlaybackError() {
        // After an error the queue stays in place, and the model is marked paused.
        model.isPaused = true
        notifyState()
    }

    /**
     * Plays the next track, or the first again when repeating; at the end of the queue playback
     * stops paused.
     */
    fun onTrackCompleted(context: Context) {
        // Example: with three tracks at index 2, no repeat returns false and playback stops
        // paused; with repeat it wraps to 0 and loads.
        if (model.moveToNext()) {
            load(context, true)
        } else {
            model.isPaused = true
            notifyState()
        }
    }

    /**
     * The next track plays when auto play is asked or the player was playing; a paused player
     * stays paused.
     */
    fun skipToNext(context: Context, shouldAutoPlay: Boolean) {
        // At the end of a queue that does not repeat, nothing happens, not even a notify.
        if (model.moveToNext()) load(context, shouldAutoPlay || !model.isPaused)
    }

    /**
     * After two seconds of a track, previous restarts it when allowed; otherwise it goes to the
     * track before, playing as skipToNext does.
     */
    fun skipToPrevious(context: Context, shouldAutoPlay: Boolean, allowRestart: Boolean) {
        val player = view ?: return
        // Example: at 2500 ms with a known position the track restarts; at 1500 ms, or before
        // preparation, it moves back a track.
        if (allowRestart && model.isPositionKnown && player.getCurrentPosition() >= 2000) {
            player.restart()
        } else if (model.moveToPrevious()) {
            load(context, shouldAutoPlay || !model.isPaused)
        }
    }

    fun toggleShuffle() {
        // The current track keeps playing; only the order of the rest changes.
        model.toggleShuffle()
        notifyState()
    }

    /**
     * Pauses on a loss of focus and lowers the volume while another app may duck it; playback
     * that a transient loss paused resumes when focus returns.
     */
    fun onAudioFocusChanged(focusChange: Int) {
        val player = view ?: return
        when (focusChange) {
            // A permanent loss pauses without the flag, so a later gain does not resume.
            AudioManager.AUDIOFOCUS_LOSS -> pause()
            // Only playing audio is paused and flagged, so a track that was already paused stays
            // paused when focus returns.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> if (!model.isPaused) {
                pause()
                pausedByFocusLoss = true
            }
            // Ducks to 20% volume; a gain brings back full volume.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> player.setVolume(DUCK_VOLUME)
            AudioManager.AUDIOFOCUS_GAIN -> {
                player.setVolume(1f)
                if (pausedByFocusLoss) {
                    // Resumes without asking for focus again, since the gain event means focus is
                    // held.
                    player.resume()
                    model.isPaused = false
                    pausedByFocusLoss = false
                    notifyState()
                }
            }
        }
    }

    private fun notifyState() {
        val player = view ?: return
        // The repeat mode is sent to the view again with every state push.
        player.setRepeat(model.isRepeating())
        player.onModelLoaded(model)
    }

    companion object {
        private const val DUCK_VOLUME = 0.2f
    }
}
