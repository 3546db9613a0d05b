/*
 * Drives a live-stream player screen from a fragment's lifecycle and a view model. On ON_CREATE it
 * looks up the views under the fragment's root and subscribes to two view-model streams. The
 * viewState stream carries playback status, which sets the info text, the progress bar and the
 * surface visibility. The state stream carries stream readiness or paywall requirements, which
 * attach the player to the surface or show the premium overlay. Both paths write to the same
 * streamInfo and surface views, so whichever update arrives last decides what is shown. On
 * ON_DESTROY it asks the view model to clear the surface.
 */
package uk.co.valroro.domain.livechat

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.graphics.ColorUtils
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.livestream.LiveStreamStatus
import app.livestream.LiveStreamViewModel
import app.livestream.LiveStreamViewModel.State
import app.media.NavigationHandler
import billing5.SubscriptionPlan
import com.bambuser.broadcaster.SurfaceViewWithAutoAR
import kotlin.math.roundToInt
import paywall.ui.bindImage
import paywall.ui.displayName
import paywall.ui.rotateOnLayout
import ui.theme.ThemeColor
import uk.co.valroro.odins.R

/**
 * Register this as a lifecycle observer; nothing is bound until ON_CREATE arrives. The fragment's
 * view must exist by then, because requireView throws otherwise.
 */
class LiveStreamPlayerView(
    val fragment: Fragment,
    val liveStreamViewModel: LiveStreamViewModel,
    val onPaywallClicked: (requiredSubscriptions: List<SubscriptionPlan>) -> Unit,
) : LifecycleEventObserver {

    /**
     * These lateinit views are assigned in bindViews, so touching them before ON_CREATE throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var surface: SurfaceViewWithAutoAR
    private lateinit var streamInfo: TextView
    private lateinit var progressBar: View
    /**
     * Nullable because findViewById may not find these ids in the layout; every use of them is a
     * safe call.
     */
    private var livePlayer: View? = null
    private var ribbonTop: View? = null
    private var premiumContentCta: View? = null
    private var premiumContent: TextView? = null
    private var premiumOverlay: Group? = null
    private var ribbonImage: ImageView? = null
    private var ribbonText: TextView? = null
    private lateinit var navigator: NavigationHandler

    /**
     * The root view is resolved once, on first access, and then cached for the life of this
     * object.
     */
    private val viewLazy: Lazy<View> = lazy { fragment.requireView() }
    private val view: View by viewLazy

    /**
     * Observation starts on ON_CREATE and the surface is released on ON_DESTROY; other events are
     * ignored.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            observeViewModel(source)
        }

        if (event == Lifecycle.Event.ON_DESTROY) {
            liveStreamViewModel.clearSurface()
        }
    }

    /**
     * An empty list means no paywall and a non-empty list means the stream is locked. With [A, B],
     * the overlay shows, the ribbon uses A's name and image, the surface and info text are hidden,
     * and the background becomes the theme colour at alpha ribbonAlpha. With an empty list, the
     * overlay is gone, the surface is shown and the background is black.
     */
    private fun bindStreams(streams: List<SubscriptionPlan>) {
        val hasStreams = streams.isNotEmpty()
        val firstStream = streams.firstOrNull()
        premiumOverlay?.visibility = if (hasStreams) View.VISIBLE else View.GONE
        ribbonText?.text = firstStream?.displayName(context = view.context)

        // The explicit null check is needed because ribbonImage is a mutable property and cannot
        // be smart-cast.
        if (ribbonImage != null && firstStream != null) {
            firstStream.bindImage(ribbonImage!!)
        }

        surface.visibility = if (hasStreams) View.GONE else View.VISIBLE
        setStreamInfoVisible(visible = !hasStreams)
        val playerBackground = if (hasStreams) {
            ColorUtils.setAlphaComponent(
                ThemeColor.POST_DETAIL.colorInt(view.context),
                ribbonAlpha,
            )
        } else {
            Color.BLACK
        }
        livePlayer?.background = ColorDrawable(playerBackground)
        // Listeners are set again on every call, so they capture the latest list and replace the
        // earlier handlers.
        bindClickListeners(streams)
    }

    private fun bindViews(root: View) {
        surface = root.findViewById(R.id.surface)
        livePlayer = root.findViewById(R.id.live_stream_player)
        streamInfo = root.findViewById(R.id.stream_info)
        progressBar = root.findViewById(R.id.progress_stream)
        ribbonTop = root.findViewById<View>(R.id.ribbon_top)?.apply {
            rotateOnLayout()
        }
        ribbonText = root.findViewById(R.id.ribbon_text)
        ribbonImage = root.findViewById(R.id.ribbon_image)
        // The overlay starts hidden and only appears once bindStreams receives a non-empty list.
        premiumOverlay = root.findViewById<Group>(R.id.premium_overlay_player)?.apply {
            visibility = View.GONE
        }
        premiumContent = root.findViewById(R.id.premium_content)
        premiumContentCta = root.findViewById(R.id.premium_content_cta)
    }

    private fun observeViewModel(owner: LifecycleOwner) {
        val activity = fragment.requireActivity()
        navigator = NavigationHandler[activity]
        bindViews(root = view)

        liveStreamViewModel.viewState
            .observe(owner) { state ->
                handlePlaybackState(state)
            }
        liveStreamViewModel.state
            .observe(owner) { state ->
                applyViewState(state)
            }
    }

    /**
     * Any state not matched below leaves the views exactly as they were.
     */
    private fun applyViewState(state: State) {
        when (state) {
            is State.Initialized.StreamReady -> {
                // This first resets the paywall UI. That reset makes the info text visible, and
                // the next line hides it again for a ready stream.
                bindStreams(emptyList())
                setStreamInfoVisible(visible = false)
                setProgressVisible(visible = false)
                attachPlayer(state)
            }

            is State.Initialized.PreparingStream -> {
                // The preparing message is set after the reset, so it is the text shown under the
                // visible info view.
                bindStreams(emptyList())
                setStreamInfoText(state.message)
                setStreamInfoVisible(visible = true)
                setProgressVisible(visible = false)
            }

            is State.Initialized.BehindPaywall -> bindStreams(state.requiredSubscriptions)

            else -> {}
        }
    }

    /**
     * The view model's player renders into this surface, and the surface takes its aspect ratio
     * from the state's dimensionRatio string.
     */
    private fun attachPlayer(state: State.Initialized.StreamReady) {
        state.player.setSurfaceView(surface)
        surface.updateLayoutParams<ConstraintLayout.LayoutParams> {
            dimensionRatio = state.dimensionRatio
        }
    }

    /**
     * Public, so callers outside this class can also set the info text; visibility is left
     * unchanged.
     */
    fun setStreamInfoText(sequence: CharSequence?) {
        streamInfo.text = sequence
    }

    private fun bindClickListeners(requiredSubscriptions: List<SubscriptionPlan>) {
        premiumContent?.setOnClickListener { onPremiumContentClicked(requiredSubscriptions) }
        premiumContentCta?.setOnClickListener { onPremiumCtaClicked(requiredSubscriptions, it) }
        ribbonTop?.setOnClickListener { onRibbonClicked(requiredSubscriptions) }
    }

    private fun setStreamInfoVisible(visible: Boolean) {
        streamInfo.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setProgressVisible(visible: Boolean) {
        progressBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Blank or null text hides the info view but keeps its previous text. The progress bar follows
     * isTransient.
     */
    @Suppress("CyclomaticComplexMethod")
    private fun applyPlaybackState(state: LiveStreamStatus) {
        val infoText = state.toDisplayText(context = view.context)
        if (infoText.isNullOrBlank()) {
            setStreamInfoVisible(visible = false)
        } else {
            setStreamInfoText(infoText)
            setStreamInfoVisible(visible = true)
        }
        setProgressVisible(visible = state.isTransient)
        // INVISIBLE rather than GONE keeps the surface's space in the layout after the stream
        // finishes.
        surface.visibility = if (state == LiveStreamStatus.Finished) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }
    }

    private fun onPremiumCtaClicked(
        requiredSubscriptions: List<SubscriptionPlan>,
        view: View,
    ) {
        onPaywallClicked(requiredSubscriptions)
    }

    private fun onPremiumContentClicked(
        requiredSubscriptions: List<SubscriptionPlan>,
    ) {
        onPaywallClicked(requiredSubscriptions)
    }

    private fun onRibbonClicked(
        requiredSubscriptions: List<SubscriptionPlan>,
    ) {
        onPaywallClicked(requiredSubscriptions)
    }

    /**
     * Null statuses are dropped, so the last applied playback state stays on screen.
     */
    private fun handlePlaybackState(state: LiveStreamStatus?) {
        if (state != null) {
            applyPlaybackState(state)
        }
    }

    companion object {
        /**
         * This evaluates to 51, on the 0–255 alpha scale that setAlphaComponent expects.
         */
        val ribbonAlpha = 51.0.roundToInt()
    }
}
