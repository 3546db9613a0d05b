/*
 * Ties the fragment's start and stop to MediaPlayerService3, which is both started and bound. The
 * view sets the playback context from the track argument and renders each view-model state.
 * onStart starts the service and binds to it through the application context. onServiceConnected
 * pipes the binder's subject into playerState and gives the service to the view holder and the
 * view model. onStop undoes all of this. Because the service was also started, it keeps running
 * after the fragment unbinds.
 */
package uk.co.valroro.domain.music.player

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import app.fragment.BaseFragment
import app.player.MusicPlayerViewHolder
import app.track.AudioTrack
import app.ui.share.ScreenConfig
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.disposables.Disposable
import playback.PlaybackViewModel
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTrack
import uk.co.valroro.domain.music.player.service.MediaPlayerService3
import uk.co.valroro.odins.R

/**
 * The music player (NavigationHandler.openMusicPlayerForTrack): the track MediaPlayerService3 plays
 * and its controls (MusicPlayerViewHolder), kept up to date by PlaybackViewModel, which hands the
 * service the chosen track once it is bound.
 */
class MusicPlayerFragment : BaseFragment(), ServiceConnection {

    /**
     * Scoped to the fragment, so the playback context survives rotation.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(PlaybackViewModel::class.java) }
    /**
     * Fed from the service's subject; as a BehaviorRelay it replays the latest track state to each
     * new subscriber.
     */
    private val playerState = BehaviorRelay.create<AudioTrack>()
    private var viewHolder: MusicPlayerViewHolder? = null
    private var stateSubscription: Disposable? = null
    /**
     * Records whether bindService succeeded, so onStop unbinds only a binding that was made.
     */
    private var bound = false

    override fun getScreenConfig() = ScreenConfig.withoutTitle()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_music_player, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewHolder = MusicPlayerViewHolder(requireActivity(), view)
        // A missing track argument passes null for both the album and the track.
        val track = requireArguments().getParcelable<MusicAlbumTrack>(ARG_TRACK)
        viewModel.setPlaybackContext(track?.album, track, requireArguments().getBoolean(ARG_RESUME_ON_START), false)
        viewModel.state.observe(viewLifecycleOwner) { show(it) }
    }

    override fun onStart() {
        super.onStart()
        // Binds through the application context, so the binding is not tied to one activity
        // instance.
        val context = requireContext().applicationContext
        val intent = Intent(context, MediaPlayerService3::class.java)
        context.startService(intent)
        bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE)
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        // Any other binder type is ignored.
        val playerBinder = binder as? MediaPlayerService3.PlayerBinder ?: return
        // Drops the previous subscription, so a reconnection does not feed the relay twice.
        stateSubscription?.dispose()
        stateSubscription = playerBinder.subject.subscribe(playerState)
        viewHolder?.setPlayerService(playerBinder.service)
        viewModel.bindService(playerBinder.service, playerState)
        viewModel.startProgressTimer()
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // Only stops the view model's subscription; the binding itself is still undone in onStop.
        viewModel.disposeSubscription()
    }

    override fun onStop() {
        super.onStop()
        // Timers are stopped only while the view model still holds a service.
        if (viewModel.playerService != null) viewModel.stopTimers()
        viewModel.disposeSubscription()
        stateSubscription?.dispose()
        if (bound) requireContext().applicationContext.unbindService(this)
        bound = false
        // Cleared last, so the next connection starts from no service.
        viewModel.playerService = null
    }

    /**
     * The service's state in the builder's mapping (MediaPlayerService3.publishPlaybackState):
     * playable is the paused flag, trackNumber the position and discNumber the duration in ms,
     * releaseYear the buffered percent, downloadable and offlineAvailable whether there is a next
     * and a previous track, saved and favorited the shuffle and repeat flags.
     */
    private fun show(track: AudioTrack) {
        // playable is inverted into the first flag, so a paused state (playable true) passes
        // false. The sequence number is passed as text.
        viewHolder?.updateTrackState(
            !track.playable, track.trackNumber, track.discNumber, track.releaseYear,
            track.trackTitle, track.albumTitle, track.coverImageUrl, track.releaseYear,
            track.alternativeImageUrl, track.albumInfo, track.sequence.toString(),
            track.downloadable, track.offlineAvailable, track.saved, track.favorited, false
        )
    }

    companion object {
        const val ARG_TRACK = "TRACK"
        const val ARG_RESUME_ON_START = "RESUME_ON_START"

        /**
         * Builds the bundle that onViewCreated reads back under ARG_TRACK and ARG_RESUME_ON_START.
         */
        fun createArguments(track: MusicAlbumTrack, resumeOnStart: Boolean) =
            bundleOf(ARG_TRACK to track, ARG_RESUME_ON_START to resumeOnStart)
    }
}
