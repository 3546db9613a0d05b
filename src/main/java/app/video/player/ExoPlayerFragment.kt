/*
 * Plays a chain of MP4 or HLS videos inside a fragment, drives the overlay UI from player
 * callbacks, and offers like, comment and share actions for the post. onCreate builds the chain
 * from the arguments and takes its first video. onResume and setUserVisibleHint then call
 * preparePlayer, which builds a MediaPlayer2 with the size and event listeners, attaches a surface
 * and sets up the media controller. stopPlayback and onDestroyView save the position and release
 * the player. The listener from createVideoListener moves to the next video when one ends, and on
 * error it shows a message and schedules reloads on mainHandler. needsPlayerSetup is the shared
 * gate: releasing the player or picking a new video sets it, and only a successful surface attach
 * clears it.
 */
package app.video.player

import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import app.comments2.ContentKind
import uk.co.valroro.domain.post.CommentsFragmentV2
import app.emailconfirmation.showIfUnconfirmedForFragment
import app.fragment.runWhenPermitted
import app.logging2.LiveStreamLogger
import app.logging2.LogHub
import app.media.ShareHelper
import app.ui.LambdaViewModelFactory
import app.ui.share.ScreenConfig
import app.ui3.MediaControllerView
import app.ui3.NavigationListener
import app.video.VideoChainRepository

import com.facebook.share.model.ShareLinkContent
import com.google.android.exoplayer.AspectRatioFrameLayout
import com.google.android.exoplayer.audio.AudioCapabilities
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver
import com.google.android.exoplayer.chunk.Format
import com.facebook.share.widget.ShareDialog
import com.twitter.sdk.android.tweetcomposer.TweetComposer

import javax.inject.Inject
import javax.inject.Provider
import app.video.player.ScaleMode as PlayerMode

import navigation.navigateSafely
import playback2.PlaybackSession
import player.MediaPlayer2
import player.PlayerException
import player.HlsSource
import player.Mp4Source
import player.Mp4Options

import uk.co.valroro.disciple.core.repository.posts.model.entity.ShareLink
import uk.co.valroro.disciple.core.repository.video.model.entity.AdVideo
import uk.co.valroro.disciple.core.repository.video.model.entity.Video
import uk.co.valroro.disciple.core.repository.video.model.entity.VideoChain
import uk.co.valroro.disciple.core.repository.video.model.value.VideoFormat
import androidx.core.os.bundleOf
import uk.co.valroro.odins.R
import uk.co.valroro.view.ExoTextureView

/**
 * Passes itself to viewModel.attachView in onResume and calls detachView in onPause, so callbacks
 * routed through the view model can reach it only between those two calls.
 */
class ExoPlayerFragment : BaseVideoFragment(), NavigationListener {

    // region Core
    private var videoChain: VideoChain? = null
    /**
     * Advanced once in onCreate or start, and again each time a video ends. When it has no next
     * element, the end-of-chain flags in onPlaybackStateChanged decide what happens.
     */
    private var videoIterator: Iterator<Video>? = null
    /**
     * Gates the setup block in preparePlayer. If no surface is available yet, it stays true so
     * onSurfaceTextureAvailable can finish the setup later.
     */
    private var needsPlayerSetup = false
    /**
     * Guards lockManager so register and unregister each run at most once per acquire/release
     * pair, although onResume and setUserVisibleHint can both call resumeSession.
     */
    private var wakeLockHeld = false
    /**
     * Null between releasePlayer and the next successful preparePlayer. Calls made through ?. do
     * nothing in that window.
     */
    private var player: MediaPlayer2? = null
    private var videoFormat: VideoFormat? = null
    private var mediaController: MediaControllerView? = null
    private var analyticsListener: AnalyticsListener? = null
    private var currentVideo: Video? = null
    private var playbackFailed = false
    // Player state as reported by the player: 1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended
    private var playbackState = 1
    /**
     * -1 means nothing is saved. preparePlayer seeks only when the value is above 0 and then
     * resets it to 0. For example, a saved 42000 goes to seekTo(42000) and becomes 0, so a later
     * rebuild starts from the beginning unless a new position is saved first.
     */
    private var resumePosition: Long = -1
    private var isLiveStream: Boolean = false
    /**
     * Carries the UI updates posted by setPlayerUi and the delayed reloadRunnable. stopPlayback
     * removes pending reloads from it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // UI state
    private var retryCount = 0

    // Lazy delegates
    val viewModel: VodViewModel by lazy(LazyThreadSafetyMode.NONE) { ViewModelProvider(this, LambdaViewModelFactory(viewModelProvider::get)).get(VodViewModel::class.java) }

    // View references, assigned in bindViews()
    private var surfaceView: SurfaceView? = null
    private var textureView: ExoTextureView? = null
    /**
     * Assigned in bindViews from onViewCreated. Reading any of these before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var muteView: AppCompatImageView
    private lateinit var rootView: ViewGroup
    private lateinit var bufferingProgress: ProgressBar
    private lateinit var videoFrame: AspectRatioFrameLayout
    private lateinit var mediaPlayerInfo: TextView
    private lateinit var infoOverlay: View
    private lateinit var videoLikeButton: LinearLayout
    private lateinit var videoCommentButton: LinearLayout
    private lateinit var likeButtonImg: ImageView
    private lateinit var likeProgress: ProgressBar
    private lateinit var shareAllButton: ImageView
    private lateinit var shareFbButton: ImageView
    private lateinit var tweetButton: ImageView
    private lateinit var postVideoOptionsLayout: View
    private lateinit var videoCornerLikeButton: TextView
    private lateinit var videoCornerLikeImage: ImageView
    private lateinit var postVideoDivider: View
    private lateinit var shareLabel: TextView
    private lateinit var postVideoOptionsBottom: View
    private lateinit var videoControlsOverlay: View
    private lateinit var closeButton: View

    /**
     * onCreate reads this repository, so injection has to happen before onCreate runs.
     */
    @Inject lateinit var videoRepository: VideoChainRepository
    @Inject lateinit var logger: LiveStreamLogger
    @Inject lateinit var viewModelProvider: Provider<VodViewModel>
    /**
     * Receives each mute change written by setMuted.
     */
    @Inject lateinit var localDataStorage: PlaybackSession
    // endregion

    // region Init
    override fun onCreate(bundle: Bundle?) {
        // lockManager is only built here. acquireWakeLock registers it later, through
        // resumeSession.
        super.onCreate(bundle)
        lockManager = AudioCapabilitiesReceiver(requireActivity(), stateListener)
        needsPlayerSetup = true
        val arguments = requireArguments()

        // Without MEDIA_URL, null goes to toVideoChain. If that returns null, the iterator and
        // currentVideo stay null and preparePlayer skips setup until start is called.
        videoChain = videoRepository.toVideoChain(if (arguments.containsKey(MEDIA_URL)) arguments.getString(MEDIA_URL) else null).also {
            videoIterator = it?.iterator()
        }
        // The hasNext check avoids NoSuchElementException when the chain is empty, leaving
        // currentVideo null.
        currentVideo = videoIterator?.takeIf { it.hasNext() }?.next()

        val flags = arguments.getInt(FLAGS)
        // A missing mode defaults to Fit. An unknown name makes valueOf throw
        // IllegalArgumentException.
        val playerMode = PlayerMode.valueOf(arguments.getString(ARGS_PLAYER_MODE, PlayerMode.Fit.name))
        val postId = arguments.getLong(POST_ID)
        val streamPlayerId = arguments.getLong(ID)
        // newInstance never writes HIDE_CLOSE_BUTTON, so instances built there read false.
        hideCloseButton = arguments.getBoolean(HIDE_CLOSE_BUTTON)
        isInViewPager = arguments.getBoolean(IS_IN_VIEW_PAGER)
        // Defaults to liked when the argument is missing. onViewCreated applies this value through
        // updateLikeButton.
        isLiked = arguments.getBoolean(LIKED, true)

        // The flags stored here are what the isFlag*Set checks read later in preparePlayer and at
        // the end of playback.
        viewModel.setPlaybackState(postId, streamPlayerId, playerMode, flags)
    }
    // endregion

    // region Lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_exoplayer_vod, container, false)

    override fun createScreenConfig(): ScreenConfig = ScreenConfig.withBottomNav(false).also { it.setShowBottomNav(false) }
    override fun toolbarVisibility(): Int = View.GONE

    /**
     * stopPlayback reads the position before it releases the player, so the resume point survives
     * the pause.
     */
    override fun onPause() {
        super.onPause()
        stopPlayback()
        viewModel.detachView()
    }

    /**
     * Has effect only inside a ViewPager. A hidden page stops playback, and a visible page resumes
     * the session. Player preparation also waits for a view and a chosen video, because this hint
     * can arrive before onCreateView.
     */
    override fun setUserVisibleHint(isVisible: Boolean) {
        super.setUserVisibleHint(isVisible)
        if (isInViewPager && !isVisible) stopPlayback()
        if (isInViewPager && isVisible) resumeSession()
        if (isInViewPager && isVisible && view != null && currentVideo != null) preparePlayer()
    }

    override fun onResume() {
        super.onResume()
        viewModel.attachView(this)
        // Together these branches mean: resume when not in a pager, or when the pager page is
        // visible.
        if (!isInViewPager) {
            resumeSession()
        } else if (isInViewPager && userVisibleHint) {
            resumeSession()
        }
        if (currentVideo != null && (!isInViewPager || userVisibleHint)) preparePlayer()
    }

    override fun onDestroyView() {
        // Released before the views go away, so the player no longer renders into a surface from
        // the old view.
        releasePlayer()
        // The listeners are dropped with the view and created again in onViewCreated, so a player
        // built for a new view gets both listeners.
        decoderListener = null
        videoSizeListener = null
        mediaController = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reports a stop unless the last state was ended (5). The value passed is the last saved
        // resumePosition, which is -1 if nothing was ever saved.
        if (playbackState != 5) {
            analyticsListener?.onPlaybackStopped(currentVideo is AdVideo, resumePosition)
        }
    }

    override fun onNext() {
        // Clears the like debounce so likeClickListener accepts clicks again.
        likeInProgress = false
    }
    // endregion

    // ============================================================
    // Session helpers
    // ============================================================

    private fun acquireWakeLock() {
        // Called from resumeSession and undone by stopPlayback. The flag turns repeated calls into
        // no-ops.
        if (!wakeLockHeld) {
            lockManager?.register()
            wakeLockHeld = true
        }
    }

    private fun releaseWakeLock() {
        if (wakeLockHeld) {
            lockManager?.unregister()
            wakeLockHeld = false
        }
    }

    /**
     * Registers the receiver and asks the view model to load the post. It does not prepare the
     * player itself.
     */
    private fun resumeSession() {
        acquireWakeLock()
        viewModel.loadPost()
    }

    private fun toggleControls() {
        // Does nothing until both a player and a controller exist. The close button follows the
        // controller's visibility unless hideCloseButton is set.
        if (player == null || mediaController == null) return

        with(mediaController!!) {
            if (isShowing) {
                hide()
                closeButton.visibility = View.GONE
            } else {
                show()
                if (!hideCloseButton) closeButton.visibility = View.VISIBLE
            }
        }
    }

    private fun stopPlayback() {
        player?.let { resumePosition = it.currentPosition() }
        releaseWakeLock()
        releasePlayer()
        // Cancels any pending reload, so a queued retry cannot rebuild the player after the
        // fragment has paused or become hidden.
        mainHandler.removeCallbacks(reloadRunnable)
        restoreScreenState()
        hideControls()
    }

    /**
     * Posts to the main thread so player callbacks can safely update views. Ready hides the
     * overlay and shows the surface, PlayerReady only shows the surface, and Error hides the
     * spinner but keeps the message. Values without a branch change nothing.
     */
    fun setPlayerUi(playerUi: PlayerState2) {
        LogHub.instance.logWarning(TAG, "PLAYER_STATE: ${playerUi.name}")
        mainHandler.post {
            when (playerUi) {
                PlayerState2.Ready -> {
                    infoOverlay.visibility = View.GONE
                    mediaPlayerInfo.visibility = View.GONE
                    bufferingProgress.visibility = View.GONE
                    surfaceView?.visibility = View.VISIBLE
                    textureView?.visibility = View.VISIBLE
                }

                PlayerState2.PlayerReady -> {
                    surfaceView?.visibility = View.VISIBLE
                    textureView?.visibility = View.VISIBLE
                }

                PlayerState2.Buffering -> {
                    infoOverlay.visibility = View.VISIBLE
                    bufferingProgress.visibility = View.VISIBLE
                    mediaPlayerInfo.visibility = View.VISIBLE
                    mediaPlayerInfo.setText(R.string.livestream_status_buffering)
                }

                PlayerState2.Error -> {
                    bufferingProgress.visibility = View.GONE
                    infoOverlay.visibility = View.VISIBLE
                    mediaPlayerInfo.visibility = View.VISIBLE
                    mediaPlayerInfo.setText(R.string.error_video_player_failed)
                }

                PlayerState2.StreamError -> {
                    infoOverlay.visibility = View.VISIBLE
                    bufferingProgress.visibility = View.VISIBLE
                    mediaPlayerInfo.visibility = View.VISIBLE
                    mediaPlayerInfo.setText(R.string.livestream_status_server_or_artist_issue_retrying)
                }

                PlayerState2.UserConnectivity -> {
                    infoOverlay.visibility = View.VISIBLE
                    bufferingProgress.visibility = View.VISIBLE
                    mediaPlayerInfo.visibility = View.VISIBLE
                    mediaPlayerInfo.setText(R.string.error_message_network_desc)
                }

                else -> {}
            }
        }
    }

    override fun onBack() = hideShareOptions()

    /**
     * Hides the divider, the label and the bottom share row together. onBack calls it.
     */
    private fun hideShareOptions() {
        postVideoDivider.visibility = View.GONE
        shareLabel.visibility = View.GONE
        postVideoOptionsBottom.visibility = View.GONE
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        videoCommentButton.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    override fun onRetry() {
        // Reapplies the like button from the current post. The buffering branch of the state
        // listener also calls it.
        viewModel.post?.let { updateLikeButton(it.liked) }
    }

    // ============================================================
    // Views / UI
    // ============================================================

    private fun scheduleRetry(delaySec: Int, resumePos: Long) {
        resumePosition = resumePos
        if (retryCount < 5) {
            mainHandler.removeCallbacks(reloadRunnable)
            mainHandler.postDelayed(reloadRunnable, delaySec * 1000L.toLong())
            retryCount++
        } else {
            setPlayerUi(PlayerState2.Error)
        }
    }

    /**
     * Sets needsPlayerSetup explicitly because releasePlayer sets it only when a player exists.
     * With no current video, nothing is reloaded.
     */
    private val reloadRunnable = Runnable {
        if (currentVideo != null) {
            LogHub.instance.logWarning(TAG, "Reloading...")
            needsPlayerSetup = true
            restartPlayer()
        }
    }

    /**
     * Release then prepare. The end-of-video handler uses this after moving currentVideo to the
     * next item.
     */
    fun restartPlayer() {
        releasePlayer()
        preparePlayer()
    }

    private fun applyAspectRatio(ratio: Float) {
        // Only Fit mode sets the frame ratio. Crop mode is handled by ExoTextureView.applyCropMode
        // in the size listener.
        if (viewModel.scaleMode == PlayerMode.Fit) videoFrame.setAspectRatio(ratio)
    }

    /**
     * Returns without changes when there is no post. Unlikeable posts hide every like control. For
     * an unliked post, the corner like shows only while the options layout is hidden and playback
     * has not ended (5).
     */
    private fun updateLikeButton(isLiked: Boolean) {
        val post = viewModel.post ?: return
        if (!post.likeable) {
            likeProgress.visibility = View.GONE
            likeButtonImg.visibility = View.GONE
            setCornerLikeVisibility(View.GONE)
            videoLikeButton.visibility = View.GONE
            return
        }
        if (viewModel.isNoPost()) return
        likeProgress.visibility = View.GONE
        likeButtonImg.visibility = View.VISIBLE
        if (isLiked) {
            setCornerLikeVisibility(View.GONE)
            likeButtonImg.isSelected = true
        } else {
            if (postVideoOptionsLayout.visibility == View.VISIBLE) {
                setCornerLikeVisibility(View.GONE)
            } else if (playbackState != 5) {
                setCornerLikeVisibility(View.VISIBLE)
            }
            likeButtonImg.isSelected = false
        }
    }

    private fun setCornerLikeVisibility(v: Int) {
        videoCornerLikeButton.visibility = v
        videoCornerLikeImage.visibility = v
    }

    // ============================================================
    // Video listener / playback
    // ============================================================

    private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, w: Int, h: Int) {
            if (needsPlayerSetup) preparePlayer()
        }
        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, w: Int, h: Int) {}
        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = false
        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
    }

    // ============================================================
    // Player setup
    // ============================================================

    private fun preparePlayer() {
        if (currentVideo != null && needsPlayerSetup && activity != null) {
            val act = activity
            if (act != null && !act.isFinishing && isAdded) {
                if (player == null) {
                    // Chooses 2 for Crop and 1 otherwise. Only HlsSource receives this value.
                    val resizeMode = if (viewModel.scaleMode == PlayerMode.Crop) 2 else 1
                    videoFormat = currentVideo?.videoFormat
                    // A null or unsupported format shows Error and returns before the controller
                    // is wired.
                    val source = when (videoFormat) {
                        VideoFormat.LocalMp4, VideoFormat.RemoteMp4 -> Mp4Source(activity, userAgent, currentVideo?.uri.toString(), Mp4Options())
                        VideoFormat.RemoteHls -> HlsSource(activity, userAgent, currentVideo?.uri, resizeMode)
                        else -> { setPlayerUi(PlayerState2.Error); return }
                    }
                    // Listeners are attached only when the player is created. If onDestroyView has
                    // cleared them, the new player gets none.
                    player = MediaPlayer2(source, currentVideo is AdVideo).apply {
                        videoSizeListener?.let { setVideoSizeListener(it) }
                        decoderListener?.let { setPlayerEventListener(it) }
                    }
                }
                // Runs on every pass through the gate, including when the player already existed.
                player?.prepare()

                val currentSurfaceView = surfaceView
                // When the TextureView surface is not ready yet, surface is null and
                // needsPlayerSetup stays true, so surfaceTextureListener retries.
                val surface = if (currentSurfaceView != null) currentSurfaceView.holder.surface else textureView?.surfaceTexture?.let { Surface(it) }
                if (surface != null) {
                    player?.setSurface(surface)
                    player?.playWhenReady = true
                    // Uses the position saved by stopPlayback, stateListener or a connectivity
                    // retry, then clears it so the seek is not repeated.
                    if (resumePosition > 0) {
                        player?.seekTo(resumePosition)
                        resumePosition = 0
                    }
                    needsPlayerSetup = false
                    analyticsListener?.onPlaybackStarted(currentVideo is AdVideo)
                }
            }
        }
        // The flag checks read the flags given to setPlaybackState in onCreate.
        viewModel.setControlsVisible(viewModel.isFlagOneSet())
        isLiveStream = viewModel.isFlagTwoSet()

        // Created once per view. onDestroyView nulls it so the next view gets a fresh controller
        // anchored to its own root. The callback hides the close button.
        if (mediaController == null) {
            mediaController = MediaControllerView(activity, viewModel.isFlagSixteenSet()) { closeButton.visibility = View.GONE }
            mediaController!!.setAnchorView(rootView)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and later, releasing the back key pops the nav controller's back stack, or
            // falls back to onBackPressed if no nav host is found. Returning true consumes the
            // event.
            mediaController?.addOnUnhandledKeyEventListener { _, event ->
                if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    val hostActivity = activity ?: return@addOnUnhandledKeyEventListener true
                    val navController = hostActivity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.findNavController()
                    if (navController != null) navController.popBackStack() else hostActivity.onBackPressed()
                    true
                } else false
            }
        }
        // Starts invisible and becomes visible only when flag eight is set.
        mediaController?.visibility = View.INVISIBLE
        // Only key code 85 is forwarded to the controller. Every other key is left unhandled.
        rootView.setOnKeyListener { _, keyCode, event ->
            if (keyCode == 85) {
                return@setOnKeyListener mediaController?.dispatchKeyEvent(event) ?: false
            }
            false
        }
        // Every touch is consumed. DOWN toggles the controls, and UP calls performClick for
        // accessibility.
        rootView.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> toggleControls()
                MotionEvent.ACTION_UP -> v.performClick()
            }
            true
        }
        if (viewModel.isFlagEightSet()) mediaController?.visibility = View.VISIBLE
        // Binds the controller to playback only when a player exists.
        player?.let { p ->
            mediaController?.setMediaPlayer(p.playerControl())
            mediaController?.setEnabled(true)
        }
    }

    /**
     * Does nothing when there is no player, leaving needsPlayerSetup as it was.
     */
    private fun releasePlayer() {
        LogHub.instance.logWarning(TAG, "Releasing Player")
        player?.let {
            it.release()
            needsPlayerSetup = true
            player = null
        }
    }

    /**
     * Expects a non-empty chain, because next() is called without a hasNext check. Replaces the
     * chain and asks preparePlayer to set up the first video.
     */
    fun start(videos: VideoChain) {
        videoChain = videos
        videoIterator = videos.iterator()
        currentVideo = videoIterator?.next()
        needsPlayerSetup = true
        preparePlayer()
    }

    /**
     * onPlaybackStopped receives resumePosition from onDestroy as its duration argument.
     */
    interface AnalyticsListener {
        fun onPlaybackEnded(isAdVideo: Boolean)
        fun onPlaybackStarted(isAdVideo: Boolean)
        fun onPlaybackStopped(isAdVideo: Boolean, duration: Long)
    }

    fun setAnalyticsListener(analyticsListener: AnalyticsListener) {
        this.analyticsListener = analyticsListener
    }

    // ============================================================
    // Click listeners
    // ============================================================

    val tweetClickListener = View.OnClickListener {
        viewModel.sharePost(ShareType.TWITTER) { _, type, link -> shareLink(type, link) }
    }

    val shareFbClickListener = View.OnClickListener {
        viewModel.sharePost(ShareType.FACEBOOK) { _, type, link -> shareLink(type, link) }
    }

    val shareAllClickListener = View.OnClickListener {
        // The share-all request runs only through runWhenPermitted.
        runWhenPermitted {
            viewModel.sharePost(ShareType.ALL) { _, type, link -> shareLink(type, link) }
        }
    }

    /**
     * Facebook shows a share dialog for the link URL, and Twitter opens a composer prefilled with
     * it. ALL goes through ShareHelper and needs a loaded post. Other types do nothing.
     */
    private fun shareLink(type: ShareType, link: ShareLink) {
        when (type) {
            ShareType.FACEBOOK -> {
                val content = ShareLinkContent.Builder().setContentUrl(Uri.parse(link.url)).build()
                ShareDialog.show(this, content)
            }

            ShareType.TWITTER -> TweetComposer.Builder(requireActivity()).text(link.url).show()

            ShareType.ALL -> {
                val post = viewModel.post
                post?.let { ShareHelper().sharePost(it, requireActivity(), link) }
            }

            else -> {}
        }
    }

    /**
     * Debounces until onNext clears likeInProgress. The spinner replaces the icon while toggleLike
     * is pending.
     */
    val likeClickListener = View.OnClickListener {
        if (likeInProgress || viewModel.post == null) {
            LogHub.instance.logWarning("ExoPlayerFragment", "debounced")
        } else {
            likeInProgress = true
            likeProgress.visibility = View.VISIBLE
            likeButtonImg.visibility = View.GONE
            viewModel.toggleLike()
        }
    }

    val commentClickListener = View.OnClickListener {
        // Navigates only when a post is loaded and showIfUnconfirmedForFragment returns true.
        if (viewModel.post == null) return@OnClickListener
        if (showIfUnconfirmedForFragment()) {
            val args = CommentsFragmentV2.createArgs(viewModel.postId, contentKind = ContentKind.POST)
            findNavController().navigateSafely(R.id.action_to_commentsFragment, args)
        }
    }

    // ============================================================
    // Misc
    // ============================================================

    val stateListener: AudioCapabilitiesReceiver.Listener = AudioCapabilitiesReceiver.Listener { info ->
        val changed = info != playerStateInfo
        val p = player
        if (p != null && changed) {
            playerStateInfo = info
            resumePosition = p.currentPosition()
            releasePlayer()
            preparePlayer()
        } else {
            p?.setPlaying(false)
        }
    }

    // ============================================================
    // Companion
    // ============================================================

    companion object Factory {
        /**
         * TAG is the class's simple name. The keys below are shared by newInstance and onCreate.
         */
        private val TAG = ExoPlayerFragment::class.java.simpleName

        private const val ID = "id"
        private const val FLAGS = "flags"
        private const val POST_ID = "post_id"
        private const val MEDIA_URL = "initialUrl"
        private const val ARGS_PLAYER_MODE = "playerMode"
        private const val HIDE_CLOSE_BUTTON = "hideCloseButton"
        private const val IS_IN_VIEW_PAGER = "IS_IN_VIEW_PAGER"
        private const val LIKED = "liked"

        /**
         * isPostPlayable is stored under IS_IN_VIEW_PAGER. MEDIA_URL is omitted when null, so
         * onCreate passes null to toVideoChain.
         */
        fun newInstance(flags: Int, mode: PlayerMode, initialVideoUrl: String?, videoFileId: Long, postId: Long, isLiked: Boolean, isPostPlayable: Boolean): ExoPlayerFragment {
            val args = Bundle()
            args.putLong(ID, videoFileId)
            args.putInt(FLAGS, flags)
            args.putLong(POST_ID, postId)
            args.putBoolean(IS_IN_VIEW_PAGER, isPostPlayable)
            args.putBoolean(LIKED, isLiked)
            if (initialVideoUrl != null) args.putString(MEDIA_URL, initialVideoUrl)
            args.putString(ARGS_PLAYER_MODE, mode.name)
            return ExoPlayerFragment().also { it.arguments = args }
        }
    }

    /**
     * Its empty implementations give every player an event listener, because onViewCreated
     * installs one whenever the field is null.
     */
    class NoOpDecoderListener : MediaPlayer2.PlayerEventListener {
        override fun onDecoderInitialized(format: Format, reason: Int, timeMs: Long) {}
        override fun onDecoderDisabled(format: Format, reason: Int, timeMs: Long) {}
        override fun onDroppedFrames(count: Int, elapsedMs: Long, durationMs: Long) {}
        override fun onDecoderReleased(timestamp: Int, elapsedMs: Long) {}
        override fun onInputFormatChanged(sourceId: Int, length: Long, type: Int, reason: Int, format: Format, startTimeMs: Long, endTimeMs: Long, elapsedMs: Long, durationMs: Long) {}
        override fun onDecoderRenderedFirstFrame(sourceId: Int, length: Long, type: Int, reason: Int, format: Format, startTimeMs: Long, endTimeMs: Long) {}
        override fun onDecoderName(decoderName: String, streamInfo: Long, index: Long) {}
    }
    /**
     * Handles size changes, state changes and errors together, and is wired to the player through
     * setVideoSizeListener.
     */
    private fun createVideoListener(): MediaPlayer2.VideoSizeListener = object : MediaPlayer2.VideoSizeListener {
        override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
            LogHub.instance.logWarning(TAG, "onVideoSizeChanged: width:$width, height:$height, ratio:$pixelWidthHeightRatio")
            val w = width.toFloat()
            val h = height.toFloat()
            // For example, 1920x1080 gives 1.778. pixelWidthHeightRatio is only logged and does
            // not affect the ratio.
            val ratio = w / h
            if (viewModel.scaleMode == PlayerMode.Fit) applyAspectRatio(ratio)
            else textureView?.applyCropMode(w, h, ExoTextureView.CropMode.START_END)
        }

        override fun onPlaybackStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // Stored for onDestroy and updateLikeButton, which both check for the ended state (5).
            this@ExoPlayerFragment.playbackState = playbackState
            when (playbackState) {
                // ended
                5 -> {
                    // Ends the current video. With no iterator the handler returns. Otherwise it
                    // plays the next video, loops when flag four is set, or shows dimmed post
                    // options when flag thirty-two is set. If none apply, it finishes the
                    // activity.
                    analyticsListener?.onPlaybackEnded(currentVideo is AdVideo)
                    setCornerLikeVisibility(View.GONE)
                    LogHub.instance.logWarning(TAG, "STATE_ENDED ")
                    setPlayerUi(PlayerState2.Ready)
                    val iterator = videoIterator ?: return
                    if (iterator.hasNext()) {
                        currentVideo = iterator.next()
                        restartPlayer()
                    } else if (viewModel.isFlagFourSet()) {
                        player?.seekTo(0)
                    } else if (viewModel.isFlagThirtyTwoSet()) {
                        postVideoOptionsLayout.visibility = if (viewModel.post == null) View.GONE else View.VISIBLE
                        videoControlsOverlay.setBackgroundResource(R.color.fixed_color_black_opacity_60)
                    } else {
                        activity?.finish()
                    }
                }

                // ready
                4 -> {
                    LogHub.instance.logWarning("ExoPlayerFragment", "STATE_READY")
                    // Leaving any end-of-chain options screen: hides the options and clears the
                    // overlay tint. playWhenReady then picks Ready or PlayerReady.
                    postVideoOptionsLayout.visibility = View.GONE
                    videoControlsOverlay.setBackgroundColor(0)
                    if (playWhenReady) setPlayerUi(PlayerState2.Ready) else setPlayerUi(PlayerState2.PlayerReady)
                }

                // buffering
                3 -> {
                    LogHub.instance.logWarning("ExoPlayerFragment", "STATE_BUFFERING")
                    // Buffering also refreshes the like button through onRetry.
                    setPlayerUi(PlayerState2.Buffering)
                    onRetry()
                }

                // preparing
                2 -> {
                    LogHub.instance.logWarning("ExoPlayerFragment", "STATE_PREPARING")
                    setPlayerUi(PlayerState2.Buffering)
                }
            }
        }

        // Maps the exception type to a UI state and a reload after 5 seconds. Only
        // userConnectivity keeps the current position. The others pass 0, which preparePlayer does
        // not seek to. The ignore type neither changes the UI nor retries.
        override fun onError(e: Exception) {
            LogHub.instance.logError(TAG, "onError ${e.message}")
            logger.logLiveStream("", "onError ${e.message}")
            playbackFailed = true
            val exception = PlayerException(e)
            LogHub.instance.logError(TAG, "onError: ${exception.type.name}")
            when (exception.type) {
                PlayerException.ErrorType.streamError -> {
                    setPlayerUi(PlayerState2.StreamError)
                    scheduleRetry(5, 0)
                }
                PlayerException.ErrorType.userConnectivity -> {
                    setPlayerUi(PlayerState2.UserConnectivity)
                    scheduleRetry(5, player?.currentPosition() ?: 0L)
                }
                PlayerException.ErrorType.ignore -> { /* ignore */ }
                else -> {
                    setPlayerUi(PlayerState2.Error)
                    scheduleRetry(5, 0)
                }
            }
        }
    }
    /**
     * Writes the value to the player, to localDataStorage and to the mute view's selected state,
     * which setMuteVisible's click handler then reads.
     */
    private fun setMuted(blocked: Boolean) {
        player?.isMuted = blocked
        localDataStorage.setMuted(blocked)
        muteView.isSelected = blocked
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        bindViews(view)
        // Field initializers cover the first view. These lines recreate the listeners after
        // onDestroyView has nulled them.
        if (videoSizeListener == null) videoSizeListener = createVideoListener()
        if (decoderListener == null) decoderListener = NoOpDecoderListener()

        closeButton.setOnClickListener {
            hideControls()
            requireActivity().onBackPressed()
        }

        textureView?.surfaceTextureListener = surfaceTextureListener
        // The initial ratio applies only in Fit mode and is replaced once the first video size
        // arrives.
        applyAspectRatio(1.778f)

        videoLikeButton.setOnClickListener(likeClickListener)
        videoCornerLikeButton.setOnClickListener(likeClickListener)
        videoCornerLikeImage.setOnClickListener(likeClickListener)
        videoCommentButton.setOnClickListener(commentClickListener)
        shareAllButton.setOnClickListener(shareAllClickListener)
        shareFbButton.setOnClickListener(shareFbClickListener)
        tweetButton.setOnClickListener(tweetClickListener)

        updateLikeButton(isLiked)

        // Both observers are bound to viewLifecycleOwner and skip null values.
        viewModel.getPlayingLiveData().observe(viewLifecycleOwner) { blocked ->
            blocked?.let { setMuted(it) }
        }
        viewModel.getControlsVisibleLiveData().observe(viewLifecycleOwner) { blocked ->
            blocked?.let { setMuteVisible(it) }
        }
    }

    /**
     * Hides the controller and close button only when the controller is showing.
     */
    fun hideControls() {
        mediaController?.let {
            if (it.isShowing) {
                it.hide()
                closeButton.visibility = View.GONE
            }
        }
    }

    /**
     * Passed as the user-agent argument to both Mp4Source and HlsSource.
     */
    private val userAgent = "User-Agent"

    /**
     * Must run before any lateinit view is read. onViewCreated calls it first.
     */
    private fun bindViews(view: View) {
        surfaceView = view.findViewById(R.id.surface_view)
        textureView = view.findViewById(R.id.texture_view)
        muteView = view.findViewById(R.id.mute_switch)
        rootView = view.findViewById(R.id.root)
        bufferingProgress = view.findViewById(R.id.stream_info_portrait)
        videoFrame = view.findViewById(R.id.video_frame)
        mediaPlayerInfo = view.findViewById(R.id.mediaPlayerInfo)
        infoOverlay = view.findViewById(R.id.mediaPlayerInfoOverlay)
        videoLikeButton = view.findViewById(R.id.video_like_button)
        videoCommentButton = view.findViewById(R.id.video_comment_button)
        likeButtonImg = view.findViewById(R.id.like_btn_img)
        likeProgress = view.findViewById(R.id.like_progress)
        shareAllButton = view.findViewById(R.id.video_share_all_button_image)
        shareFbButton = view.findViewById(R.id.video_share_fb_button_image)
        tweetButton = view.findViewById(R.id.video_share_twitter_button_image)
        postVideoOptionsLayout = view.findViewById(R.id.post_video_options)
        videoCornerLikeButton = view.findViewById(R.id.video_corner_like_button_text)
        videoCornerLikeImage = view.findViewById(R.id.video_corner_like_image)
        postVideoDivider = view.findViewById(R.id.post_video_divider)
        shareLabel = view.findViewById(R.id.share_label)
        postVideoOptionsBottom = view.findViewById(R.id.post_video_options_bottom)
        videoControlsOverlay = view.findViewById(R.id.video_controls_overlay)
        closeButton = view.findViewById(R.id.close_button)
    }

    /**
     * The click handler reads the selected state set by setMuted: unselected calls startPlayback
     * and selected calls pausePlayback.
     */
    private fun setMuteVisible(visible: Boolean) {
        if (visible) {
            muteView.visibility = View.VISIBLE
            muteView.setOnClickListener {
                if (!muteView.isSelected) {
                    viewModel.startPlayback()
                } else {
                    viewModel.pausePlayback()
                }
            }
        } else {
            muteView.visibility = View.GONE
        }
    }

    /**
     * The last capabilities that triggered a rebuild. It is null until stateListener first
     * rebuilds.
     */
    private var playerStateInfo: AudioCapabilities? = null

    private var likeInProgress = false
    /**
     * Built at construction, nulled in onDestroyView and recreated in onViewCreated. It is
     * publicly readable but settable only here.
     */
    var videoSizeListener: MediaPlayer2.VideoSizeListener? = createVideoListener()
        private set

    private var isInViewPager = false
    private var hideCloseButton = false
    private var isLiked = true

    /**
     * Built in onCreate. Registered and unregistered only through acquireWakeLock and
     * releaseWakeLock.
     */
    private var lockManager: AudioCapabilitiesReceiver? = null

    /**
     * Follows the same lifecycle as videoSizeListener: nulled in onDestroyView and recreated in
     * onViewCreated.
     */
    private var decoderListener: MediaPlayer2.PlayerEventListener? = NoOpDecoderListener()
}
