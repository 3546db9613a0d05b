/*
 * Holds playback state for a screen bound to a media player service. Callers set the album and
 * track with setPlaybackContext. bindService then attaches the service and hands it the selected
 * track when it plays nothing or a different one. It also asks the service to publish its state
 * and forwards each AudioTrack from the given relay into the state LiveData on the main thread.
 * startProgressTimer makes the service publish state every 500 ms. stopTimers cancels that polling
 * and stops playback when resumeOnStart is set.
 */
package playback

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.track.AudioTrack
import io.reactivex.disposables.Disposable
import java.util.Timer
import java.util.TimerTask
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers as Schedulers2
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTrack
import uk.co.valroro.domain.music.player.service.MediaPlayerService3

class PlaybackViewModel: ViewModel() {
	var playerService: MediaPlayerService3? = null
	val state = MutableLiveData<AudioTrack>()
	private var progressTimer: Timer? = null
	private var progressTask: TimerTask? = null
	private var currentTrack: MusicAlbumTrack? = null
	private var resumeOnStart: Boolean = false
	private var isRepeating: Boolean = false
	private var currentAlbum: MusicAlbum? = null
	private var subscription: Disposable? = null

	companion object {
		private const val updateIntervalMs = 500L
	}

	fun setPlaybackContext(album: MusicAlbum?, track: MusicAlbumTrack?, resumeOnStart: Boolean?, isRepeating: Boolean?) {
		this.currentAlbum = album
		this.currentTrack = track
		this.resumeOnStart = resumeOnStart ?: false
		this.isRepeating = isRepeating ?: false
	}

	fun reloadTrackIfChanged() {
		val currentTrack = playerService?.currentTrack
		// Ids are compared, so a selected track against a null service track counts as changed,
		// while two nulls count as unchanged.
		val trackChanged = this.currentTrack?.id != currentTrack?.id
		// Hand the selected track to the service when it has none or a different one
		if (currentTrack == null) {
			this.currentTrack?.let {
				playerService?.playTrack2(it)
			}
		} else if (trackChanged) {
			this.currentTrack?.let {
				playerService?.playTrack2(it)
			}
		}

	}

	fun disposeSubscription() {
		subscription?.dispose()
		subscription = null
	}

	fun startProgressTimer() {
		// Cancelling the old timer first keeps repeated calls from leaving two timers running; the
		// new one fires immediately (delay 0), then every 500 ms.
		progressTimer?.cancel()
		progressTask = object: TimerTask() {
			override fun run() {
				playerService?.let {
					playerService!!.publishState()
				}
			}
		}
		progressTimer = Timer()
		progressTimer!!.schedule(progressTask, 0, updateIntervalMs)
	}

	fun bindService(service: MediaPlayerService3, state: BehaviorRelay<AudioTrack>) {
		playerService = service
		reloadTrackIfChanged()
		service.publishPlaybackState()
		// Disposing the previous subscription keeps a rebind from feeding the state LiveData from
		// two relays.
		subscription?.let{
			it.dispose()
		}
		subscription = state
			.subscribeOn(Schedulers2.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe({ audioTrack ->
				this@PlaybackViewModel.state.value = audioTrack
			}, { throwable ->
			})
	}

	fun stopTimers() {
		// Requires startProgressTimer to have run first, and bindService too when resumeOnStart is
		// true, because these fields are dereferenced with !!.
		progressTask!!.cancel()
		progressTimer!!.cancel()
		if (resumeOnStart)
			playerService!!.stopPlayback()
	}

	fun resetService() {
		playerService?.publishPlaybackState()
	}

	override fun onCleared() {
		// Only the timer is released here; disposeSubscription handles the relay subscription.
		progressTimer?.cancel()
		progressTimer = null
		super.onCleared()
	}
}
