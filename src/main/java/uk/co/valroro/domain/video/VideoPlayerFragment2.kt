/*
 * Plays one video post by hosting an ExoPlayerFragment child and relaying its playback events to
 * PostTracker. onViewCreated builds the movie meta from the arguments, shows the child player and
 * passes the meta to the view model. onResume then attaches this fragment as the view, sends a
 * pause action to MediaPlayerService3 and starts playback, while the view model calls back through
 * showBuffering and start. Rotation follows the sensor while the view exists, and the screen
 * returns to portrait when the view is destroyed.
 */
package uk.co.valroro.domain.video

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import app.fragment.BaseFragment
import app.picker.PickRequestCode
import app.ui.LambdaViewModelFactory
import app.ui.setStatusBarColor
import app.ui.share.ScreenConfig
import app.video.player.ExoPlayerFragment
import app.video.player.ExoPlayerMovieMeta
import app.video.player.PlayerState2
import app.video.player.ScaleMode
import app.video.player.VideoMeta
import app.cache.PostCache
import invite2.PostTracker
import javax.inject.Provider
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post
import uk.co.valroro.disciple.core.repository.video.model.entity.VideoChain
import uk.co.valroro.domain.music.player.service.MediaPlayerService3
import uk.co.valroro.odins.R
import video.player.VideoPlayerViewModel

abstract class VideoPlayerFragment2 : app.fragment.BaseFragment(), VideoPlayerView {

    lateinit var postTracker: PostTracker

    lateinit var viewModelProvider: Provider<VideoPlayerViewModel>
    /**
     * The view model is scoped to this fragment and built from the injected provider on first
     * access, so viewModelProvider must be assigned before onResume or onViewCreated read
     * viewModel.
     */
    val viewModel by lazy {
        ViewModelProvider(
            this@VideoPlayerFragment2,
            LambdaViewModelFactory { viewModelProvider.get() }).get(
            VideoPlayerViewModel::class.java
        )
    }

    var resourceHolder: PostCache? = null
    private lateinit var meta: ExoPlayerMovieMeta
    private var callToActionEnabled: Boolean? = null
    private var playerFragment: ExoPlayerFragment? = null
    /**
     * Starts as true but onViewCreated replaces it with the argument, which defaults to false.
     */
    private var liked: Boolean = true

    private val playerListener = object : ExoPlayerFragment.AnalyticsListener {
        override fun onPlaybackEnded(isAd: Boolean) {
            val meta = this@VideoPlayerFragment2.meta
            val postId = meta.postId
            // For an ad, the item is the ad video, or 0 when the meta has no ad video; otherwise
            // it is the main video, which is also always sent as the third argument.
            val itemId = if (isAd) meta.adVideo?.id ?: 0 else meta.video.id

            postTracker.trackPlaybackEnded(postId, itemId, meta.video.id, isAd)
        }

        override fun onPlaybackStarted(isAd: Boolean) {
            val meta = this@VideoPlayerFragment2.meta
            val postId = meta.postId
            val itemId = if (isAd) meta.adVideo?.id ?: 0 else meta.video.id

            postTracker.trackPlaybackStarted(postId, itemId, meta.video.id, isAd)
        }

        override fun onPlaybackStopped(isAd: Boolean, millis: Long) {
            val meta = this@VideoPlayerFragment2.meta
            // Integer division truncates, so 1999 ms is reported as 1 second.
            val seconds = millis / 1000
            val postId = meta.postId
            val itemId = if (isAd) meta.adVideo?.id ?: 0 else meta.video.id

            postTracker.trackPlaybackStopped(postId, itemId, meta.video.id, isAd, seconds)
        }
    }

    private fun sendPauseAction() {
        val pauseIntent = Intent(activity, MediaPlayerService3::class.java)
        pauseIntent.action = "pause"
        activity?.application?.startService(pauseIntent)
    }

    private fun showPlayerFragment() {
        val fm = childFragmentManager
        val transaction = fm.beginTransaction()
        // player control flags; 32 is added when the call to action is enabled
        val flags =
            (if (callToActionEnabled == true) 32 else 0) or 0xa

        val fragment =
            ExoPlayerFragment.newInstance(flags, ScaleMode.Fit, null, -1L, meta.postId, liked, false)
        fragment.setAnalyticsListener(playerListener)
        // Replacing by tag keeps at most one player child in the container, and the same instance
        // is kept in playerFragment for later calls.
        transaction.replace(R.id.container, fragment, ExoPlayerFragment::class.java.name)
        transaction.commit()
        playerFragment = fragment
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR

        return inflater.inflate(R.layout.activity_videoplayer, container, false)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onDestroyView() {
        super.onDestroyView()
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onPause() {
        super.onPause()
        // Resets the view model whenever the fragment leaves the foreground; onResume attaches the
        // view again and restarts playback.
        viewModel.reset()
    }

    override fun onResume() {
        super.onResume()
        activity?.apply {
            setStatusBarColor(ContextCompat.getColor(requireContext(), R.color.fixed_color_black))
        }
        viewModel.attachView(this@VideoPlayerFragment2)
        // Sends the pause action to the music service before the video plays.
        sendPauseAction()
        viewModel.play()
    }

    override fun canExit(): Boolean {
        val return_bundle: Post? = playerFragment?.viewModel?.post

        // With no post in the child player's view model, exit handling falls back to the base
        // fragment.
        if (return_bundle == null) return super.canExit()

        val returnIntent = Intent()
        val bundleBack = Bundle().apply {
            putLong(PickRequestCode.POST_UPDATED.name, return_bundle.id.toLong())
        }
        returnIntent.putExtras(bundleBack)
        // Pops the back stack itself and returns true, so the caller does not also handle the
        // exit.
        findNavController().popBackStack()
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // meta is initialised only here, and showPlayerFragment and setVideoRequest both read it,
        // so the fragment needs its arguments before the view is created.
        arguments?.let {
            val url = it.getString("videoUrl")
            val id = it.getLong("id", -1)
            val hasAd = it.getBoolean("hasAd", false)
            val postId = it.getLong("postId", -1)

            meta = ExoPlayerMovieMeta(hasAd, postId, VideoMeta(id, url))
            callToActionEnabled = it.getBoolean("call_to_action_enabled", false)
            liked = it.getBoolean("liked", false)
        }
        showPlayerFragment()
        // The player fragment must exist before the request is sent, because the view model's
        // callbacks reach it through playerFragment.
        viewModel.setVideoRequest(meta)
    }

    override fun showBuffering() {
        playerFragment?.setPlayerUi(PlayerState2.Buffering)
    }

    override fun start(videos: VideoChain) {
        playerFragment?.start(videos)
    }

    override fun getScreenConfig(): ScreenConfig = ScreenConfig.withBottomNav(false)

    override fun getLayoutMode(): Int = View.GONE

    class EntryPoint : VideoPlayerBaseFragment()

    companion object {
        /**
         * Builds the argument bundle read in onViewCreated, so its keys have to stay the same as
         * the keys read there.
         */
        fun newArgs(
            id: Long,
            hasAd: Boolean,
            postId: Long,
            liked: Boolean,
            callToActionEnabled: Boolean
        ) = Bundle().apply {
            putLong("id", id)
            putBoolean("hasAd", hasAd)
            putLong("postId", postId)
            putBoolean("call_to_action_enabled", callToActionEnabled)
            putBoolean("liked", liked)
        }
    }
}
