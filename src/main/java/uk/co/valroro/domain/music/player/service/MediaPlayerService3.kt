/*
 * An Android bound service that owns one lazily created MediaPlayer and an audio-focus wrapper,
 * and attaches itself as the view of the injected MusicRepositoryImpl presenter in onCreate. User
 * actions arriving as start intents, media-button broadcasts or calls through the binder are
 * mostly handed to the presenter, while the MusicPlayer overrides do the low-level player work. A
 * track is loaded by resetting and setting a source, attaching listeners and preparing
 * asynchronously; onPrepared reports the duration and starts playback, and onCompletion passes the
 * next step back to the presenter. Player state reaches bound clients as AudioTrack values on the
 * binder's BehaviorSubject, and reaches the notification through setRepeat.
 */
package uk.co.valroro.domain.music.player.service

import io.reactivex.subjects.BehaviorSubject

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RemoteControlClient
import android.os.Binder
import android.os.IBinder
import android.view.KeyEvent
import android.widget.Toast
import base.BaseService
import app.dialogs.DialogUtils
import app.glide.ImageLoader
import app.logging2.LogHub
import app.player.MediaNotificationHelper
import playback.AudioFocusController
import playback3.MusicPlayer
import player.MusicRepositoryImpl
import player.PlayerModel
import app.media.SafeReceiver
import redirect.Connectivity
import redirect.RedirectResolver
import app.track.AudioTrack
import app.track.AudioTrackBuilder
import java.io.IOException
import java.net.URI
import javax.inject.Inject
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTrack
import uk.co.valroro.odins.R

/**
 * The service instance is itself the listener for every MediaPlayer callback it registers and for
 * audio focus changes, so the same object is passed as listener throughout.
 */
open class MediaPlayerService3 : BaseService(), MusicPlayer,
    MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnInfoListener,
    MediaPlayer.OnErrorListener,
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener,
    AudioManager.OnAudioFocusChangeListener {
    @Inject
    lateinit var presenter: MusicRepositoryImpl

    @Inject
    lateinit var redirectHeadRequest: RedirectResolver

    lateinit var audioManager: AudioFocusController

    private var remoteControlClient: RemoteControlClient? = null
    private var toast: Toast? = null
    /**
     * Created on first access and then reused for every track; a source change goes through reset
     * rather than creating a new player.
     */
    val mediaPlayer: MediaPlayer by lazy { MediaPlayer() }
    /**
     * A single binder is returned to every bind, so all bound clients share the same subject and
     * the same service.
     */
    private val binder: PlayerBinder = PlayerBinder()

    inner class PlayerBinder : Binder() {
        val service: MediaPlayerService3
            get() = this@MediaPlayerService3
        // A BehaviorSubject replays the last published AudioTrack to each new subscriber, so a
        // client that binds late still gets the current state at once.
        val subject: BehaviorSubject<AudioTrack> = BehaviorSubject.create()
    }

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        // Must run before setUpRemoteControlClient, which registers through audioManager; the
        // lateinit property would throw if read first.
        audioManager = createAudioManager()
        LogHub.logDebug(TAG, "Create")
        setUpRemoteControlClient()
        presenter.attachView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        LogHub.logDebug(TAG, "Destroy")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogHub.logDebug(TAG, "OnStartCommand")
        // The base result is kept and returned unchanged; only the "pause" action is handled here,
        // while the other action strings are matched in onStart.
        val onStartCommand = super.onStartCommand(intent, flags, startId)
        if (intent?.action == "pause") {
            presenter.pause()
        }
        return onStartCommand
    }

    override fun onStart(intent: Intent?, startId: Int) {
        LogHub.logDebug(TAG, "onStart")
        super.onStart(intent, startId)
        // A null intent, a null action or an unrecognised action does nothing.
        intent?.action?.let {
            when (it) {
                ACTION_PLAY -> presenter.togglePlayPause(applicationContext)
                ACTION_CLOSE -> presenter.stop()
                ACTION_PREV -> skipToPrevious(true, true)
                ACTION_NEXT -> skipToNext(true)
            }
        }
    }

    override fun setVolume(volume: Float) {
        mediaPlayer.setVolume(volume, volume)
    }

    override fun stop() {
        // The completion listener is cleared before stopping so that no completion is reported to
        // the presenter; onPrepared attaches it again for the next track.
        mediaPlayer.setOnCompletionListener(null)
        mediaPlayer.stop()
    }

    fun seek(position: Int) {
        // The seek goes through the presenter rather than the player, then state is republished so
        // subscribers see the new position.
        presenter.seek(position)
        publishPlaybackState()
    }

    override fun getCurrentPosition(): Int {
        return mediaPlayer.currentPosition
    }

    override fun isPlaying(): Boolean {
        return mediaPlayer.isPlaying
    }

    override fun pause() {
        mediaPlayer.pause()
    }

    override fun resume() {
        mediaPlayer.start()
    }

    override fun reset() {
        mediaPlayer.reset()
    }

    // Pauses, rewinds to the start and plays the current track again
    override fun restart() {
        // Pause and start go through the presenter's pause and startPlayback rather than the
        // player's own calls, with the rewind done directly on the player between them.
        pausePlayback()
        mediaPlayer.seekTo(0)
        startPlayback()
    }

    override fun playUrlImpl(fileUrl: String) {
        presenter.setFileUrl(fileUrl)
    }

    override fun playUrl(s: String) {
        try {
            setDataSourceAndPrepare(s)
        } catch (e: IOException) {
            // An IOException is printed and reported to the presenter; no preparation starts.
            e.printStackTrace()
            presenter.onPlaybackError()
        } catch (e: IllegalStateException) {
            // On IllegalStateException the player is reset and the whole setup is tried once more;
            // this second attempt is not wrapped, so any exception it throws reaches the caller.
            mediaPlayer.reset()
            setDataSourceAndPrepare(s)
        }
    }

    override fun resolveRedirect(uri: String): String {
        return redirectHeadRequest.resolveRedirect(URI.create(uri)).toString()
    }

    override fun cancelNotification() {
        MediaNotificationHelper.cancelNotification(baseContext)
    }

    fun playOrPause() {
        presenter.togglePlayPause(applicationContext)
    }

    override fun requestAudioFocus(): Boolean {
        return audioManager.requestAudioFocus(
            this,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        ) ==
            AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    override fun abandonAudioFocus() {
        audioManager.abandonAudioFocus(this)
    }

    override fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Split into open steps so a subclass can replace the reset-and-source, prepared-listener and
     * prepare stages one at a time.
     */
    @Throws(IOException::class, IllegalStateException::class)
    open fun resetAndSetDataSource(path: String) {
        mediaPlayer.reset()
        mediaPlayer.setDataSource(path)
    }

    open fun attachPreparedListener() {
        mediaPlayer.setOnPreparedListener(this)
    }

    open fun prepareAsync() {
        mediaPlayer.prepareAsync()
    }

    /**
     * The source has to be set, and the listeners attached, before prepareAsync; otherwise the
     * prepared or error callback could fire with no listener in place. The completion listener is
     * not set here: onPrepared adds it.
     */
    fun setDataSourceAndPrepare(path: String) {
        resetAndSetDataSource(path)
        attachPreparedListener()
        mediaPlayer.setOnBufferingUpdateListener(this)
        mediaPlayer.setOnInfoListener(this)
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mediaPlayer.setOnErrorListener(this)
        prepareAsync()
    }

    /**
     * The track sets up the player itself through prepare. Instead of registering a buffering
     * listener, buffering is reported as 100 percent straight away.
     */
    @Throws(IOException::class)
    override fun playTrackImpl(albumTrack: MusicAlbumTrack) {
        val context = applicationContext
        albumTrack.prepare(context, mediaPlayer)
        attachPreparedListener()
        onBufferingUpdate(mediaPlayer, 100)
        mediaPlayer.setOnInfoListener(this)
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mediaPlayer.setOnErrorListener(this)
        prepareAsync()
    }

    override fun onAudioFocusChange(focusChange: Int) {
        presenter.onAudioFocusChanged(focusChange)
    }

    /**
     * Code -38 is only logged, and every other code shows a toast. Returning false makes
     * MediaPlayer go on to call the completion listener, which is cleared first so that an error
     * is not counted as a finished track.
     */
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        LogHub.logDebug(TAG, "onError")
        when (what) {
            -38 -> LogHub.logDebug(TAG, "onError -38")
            else -> showMessage("Unable to play audio")
        }
        mp?.setOnCompletionListener(null)
        presenter.onPlaybackError()
        return false
    }

    /**
     * The media button receiver is registered on every call, but the RemoteControlClient is
     * created only once. Its PendingIntent broadcasts ACTION_MEDIA_BUTTON to that same receiver
     * component.
     */
    fun setUpRemoteControlClient() {
        val context = applicationContext
        val eventReceiverName = ComponentName(context, MediaButtonReceiver::class.java)
        audioManager.registerMediaButtonReceiver(eventReceiverName)
        if (this.remoteControlClient == null) {
            val mediaButtonIntent = Intent(Intent.ACTION_MEDIA_BUTTON)
            mediaButtonIntent.component = eventReceiverName
            val broadcast = PendingIntent.getBroadcast(
                context,
                0,
                mediaButtonIntent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            this.remoteControlClient = RemoteControlClient(broadcast)
            val remoteControlClient = this.remoteControlClient
            remoteControlClient?.let {
                it.setTransportControlFlags(149)
                audioManager.registerRemoteControlClient(it)
            }
        }
    }

    /**
     * hasNext is false only on the last track without repeat. For example, index 2 of 3 tracks
     * gives 3 != 3, which is false, so hasNext is true only when repeating. hasPrevious also holds
     * on the first track once at least 2 whole seconds have played, because the integer division
     * turns 2500 ms into 2 but 1999 ms into 1.
     */
    fun publishPlaybackState() {
        val model = presenter.model()
        val position = model.index()
        val hasNext = position + 1 != model.tracks().size ||
            model.isRepeating()
        val hasPrevious = position != 0 ||
            mediaPlayer.currentPosition / 1000 >= 2
        val builder = AudioTrackBuilder()
        // The builder fields receive queue values as they stand: playable gets isPaused,
        // trackNumber the position in ms, durationSeconds the 1-based index, downloadable hasNext,
        // offlineAvailable hasPrevious, favorited the repeat flag and premium whether the queue
        // holds one track.
        builder.playable = model.isPaused
        if (model.isPositionKnown) {
            builder.trackNumber = mediaPlayer.currentPosition
            builder.discNumber = model.discNumber()
        }
        // One-based queue position: index 0 becomes 1.
        builder.durationSeconds = position + 1
        val currentTrack = model.currentTrack()
        if (currentTrack != null) {
            builder.trackTitle = currentTrack.name ?: ""
            builder.sequence = currentTrack.id.toInt()
            builder.alternativeImageUrl = currentTrack.playbackUrl ?: ""
            builder.explicit = currentTrack.playing
        }
        if (currentTrack != null) {
            val album = currentTrack.album
            builder.albumTitle = album.name ?: ""
            builder.albumId = album.id
            var url: String? = null
            // Artwork comes first from currentAlbum's image versions, then from album's, and
            // otherwise stays an empty string, so coverImageUrl is never null once a current track
            // exists.
            currentTrack.currentAlbum.imageVersions?.let { versions ->
                ImageLoader.selectVersion(applicationContext, versions).let {
                    url = it?.baseUrl
                }
            }
            // Fall back to the album artwork when the track has none
            if (url == null) {
                if (album.imageVersions != null) {
                    ImageLoader.selectVersion(applicationContext, album.imageVersions!!).let {
                        url = it?.baseUrl
                    }
                }
            }
            url = url ?: ""
            builder.coverImageUrl = url.toString()
        }
        builder.releaseYear = model.releaseYear()
        builder.downloadable = hasNext
        builder.offlineAvailable = hasPrevious
        builder.saved = model.isSaved()
        builder.favorited = model.isRepeating()
        builder.premium = model.tracks().size == 1
        // Pushes the state to current subscribers and keeps it as the value replayed to later
        // ones.
        binder.subject.onNext(builder.build())
    }

    override fun onBufferingUpdate(mp: MediaPlayer?, percent: Int) {
        LogHub.logDebug(TAG, "onBufferingUpdate")
        // Reached from the player's buffering callback and also directly from playTrackImpl with
        // 100.
        presenter.updateBuffer(percent)
    }

    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        LogHub.logDebug(TAG, "onInfo")
        return false
    }

    /**
     * The completion listener is attached only once a source is prepared, restoring what stop and
     * onError cleared. A null player reports a duration of 0, and playback is then started through
     * the presenter.
     */
    override fun onPrepared(mp: MediaPlayer?) {
        LogHub.logDebug(TAG, "onPrepared")
        mp?.setOnCompletionListener(this)
        toast?.let { it.cancel() }
        presenter.onPrepared(mp?.duration ?: 0)
        startPlayback()
    }

    override fun onCompletion(mp: MediaPlayer?) {
        LogHub.logDebug(TAG, "onCompletion")
        presenter.onTrackCompleted(this.applicationContext)
    }

    /**
     * Only acts when the device is offline, by showing a dialog; when online the exception is
     * dropped here.
     */
    override fun onException(e: Exception) {
        if (!Connectivity.isOnline(this)) {
            val errorMessageOffline = resources.getString(R.string.error_message_offline)
            val errorMessageOfflineTrack = resources.getString(R.string.error_message_offline_track)
            DialogUtils.showDialog(this, errorMessageOffline, errorMessageOfflineTrack)
        }
    }

    /**
     * Read from the presenter, not from mediaPlayer.currentPosition.
     */
    val playbackPosition: Long
        get() = presenter.playbackPosition()

    override fun playTrack(albumTrack: MusicAlbumTrack) {
        presenter.playTrack(applicationContext, albumTrack)
    }

    /** Seeks the playing track to position (ms), as the player's seek bar asks. */
    fun seekTo3(position: Int) = seek(position)

    /** Stops playing, clears the player's notification and empties the queue. */
    fun clearPlayback() = presenter.clear()

    fun stopPlayback() = presenter.stop()

    fun playTrack2(albumTrack: MusicAlbumTrack) = playTrack(albumTrack)

    fun startPlayback() {
        presenter.startPlayback(applicationContext)
    }

    fun pausePlayback() {
        presenter.pause()
    }

    /**
     * Builds the notification with the same hasNext and hasPrevious rules as publishPlaybackState.
     * The title is the 1-based index plus the name, so index 2 with "Song" gives "3. Song".
     * isPaused is inverted into a playing flag, and a missing image gives an empty URL.
     */
    override fun setRepeat(repeat: Boolean) {
        val model = presenter.model()
        val hasNext = model.index() + 1 != model.tracks().size ||
            model
                .isRepeating()

        val hasPrevious = model.index() != 0 ||
            mediaPlayer.currentPosition / 1000 >= 2

        val url =
            model.image()?.versions?.let {
                val selectedVersion = ImageLoader.selectVersion(baseContext, it)
                return@let selectedVersion?.baseUrl
                    ?: ""
            }
                ?: ""
        MediaNotificationHelper.buildAndPostNotification(
            baseContext, (model.index() + 1).toString() + ". " + model.currentTrack()?.name,
            model.currentTrack()!!.album.name, model.isPaused.not(), url, hasPrevious, hasNext,
            repeat, model.isShuffled
        )
    }

    val currentTrack: MusicAlbumTrack?
        get() = presenter.model().currentTrack()

    fun skipToPrevious(shouldAutoPlay: Boolean, allowRestart: Boolean) {
        presenter.skipToPrevious(applicationContext, shouldAutoPlay, allowRestart)
    }

    fun skipToNext(shouldAutoPlay: Boolean) {
        presenter.skipToNext(applicationContext, shouldAutoPlay)
    }

    fun publishState() = publishPlaybackState()

    fun refreshPresenter() = presenter.refresh()

    fun toggleShuffle() = presenter.toggleShuffle()

    fun close() = presenter.stop()

    /**
     * Reads the AUDIO_SERVICE through application, so it can only run once the service is
     * attached, as it is in onCreate.
     */
    fun createAudioManager(): AudioFocusController {
        val manager = application.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Thin wrapper that forwards to the system AudioManager
        return object : AudioFocusController {
            override fun registerRemoteControlClient(rcClient: RemoteControlClient) {
                manager.registerRemoteControlClient(rcClient)
            }

            override fun abandonAudioFocus(l: AudioManager.OnAudioFocusChangeListener) {
                manager.abandonAudioFocus(l)
            }

            override fun requestAudioFocus(
                ll: AudioManager.OnAudioFocusChangeListener,
                streamType: Int,
                durationHint: Int
            ): Int {
                return manager.requestAudioFocus(ll, streamType, durationHint)
            }

            override fun registerMediaButtonReceiver(eventReceiver: ComponentName) {
                // Forwards to registerMediaButtonEventReceiver, so the call made from
                // setUpRemoteControlClient adds the receiver registration.
                manager.registerMediaButtonEventReceiver(eventReceiver)
            }
        }
    }

    /**
     * Only ACTION_UP key events are handled, so a press that delivers both down and up acts once;
     * other key codes are ignored. The becoming-noisy broadcast, sent when audio output is about
     * to switch to the speaker, pauses playback.
     */
    inner class MediaButtonReceiver : SafeReceiver() {
        lateinit var service: MediaPlayerService3

        override fun handleIntent(context: Context, intent: Intent) {
            if (Intent.ACTION_MEDIA_BUTTON == intent.action) {
                val keyEvent = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)

                if (keyEvent != null && keyEvent.action == KeyEvent.ACTION_UP) {
                    when (keyEvent.keyCode) {
                        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> service.playOrPause()
                        KeyEvent.KEYCODE_MEDIA_PLAY -> service.startPlayback()
                        KeyEvent.KEYCODE_MEDIA_PAUSE -> service.pausePlayback()
                        KeyEvent.KEYCODE_MEDIA_NEXT -> service.skipToNext(true)
                        KeyEvent.KEYCODE_MEDIA_PREVIOUS -> service.skipToPrevious(true, true)
                        else -> {
                        }
                    }
                }
            } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent.action) {
                service.pausePlayback()
            }
        }
    }

    override fun onModelLoaded(model: PlayerModel) {}

    /**
     * Seeks the player directly and bypasses the presenter, unlike seek.
     */
    override fun seekTo(ms: Int) {
        mediaPlayer.seekTo(ms)
    }

    // The numbered variants of the player contract forward to the members above.
    override fun onError2(s: String) = showMessage(s)

    override fun resolveUri(uri: String): String? = resolveRedirect(uri)

    override fun seekTo2(progress: Int) = seekTo(progress)

    override fun stop2() = stop()

    override fun pause2() = pause()

    override fun setVolume2(volume: Float) = setVolume(volume)

    /**
     * Takes the same path as onCompletion.
     */
    override fun onPlaybackCompleted() = presenter.onTrackCompleted(applicationContext)

    override fun onPlaybackStarted() = publishPlaybackState()

    override fun skipToNext() = skipToNext(true)

    override fun skipToPrevious() = skipToPrevious(true, true)

    /**
     * Always false; the volume set through setVolume is not tracked.
     */
    override fun isMuted(): Boolean = false

    override fun release() = mediaPlayer.release()

    companion object {

        private const val TAG = "MediaPlayerService3"

        // These strings are matched against the start intent's action in onStart; "pause" is
        // matched as a literal in onStartCommand.
        private const val ACTION_PLAY = "playpause"
        private const val ACTION_CLOSE = "close"
        private const val ACTION_PREV = "previous"
        private const val ACTION_NEXT = "next"
    }
}
