/*
 * Runs a live stream screen: a player view and, in portrait only, a chat view, both driven by one
 * LiveStreamViewModel built from an injected provider. onCreate hands the stream id argument to
 * the view model. onViewCreated then finds the views, attaches the player and chat helpers as view
 * lifecycle observers, locks portrait and starts observing state. Loading and error states hide
 * the controls behind the progress bar, while an initialized state shows them and may unlock
 * rotation. Paywall clicks from either helper open the paywall, and a successful purchase reloads
 * the stream.
 */
package uk.co.valroro.domain.livechat

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.fragment.getFloatingButton
import app.livestream.ChatViewModel
import app.livestream.LiveStreamViewModel
import app.livestream.LiveStreamViewModel.State
import app.player.SnackbarHelper
import app.ui.LambdaViewModelFactory
import app.ui.setLightStatusBarIcons
import app.ui.share.ImageDisplayMode
import app.ui.share.ScreenConfig
import app.ui.share.applyBars
import billing5.SubscriptionPlan
import app.dialog.showFragmentDialog as buildThemedDialog
import javax.inject.Provider
import paywall.ui.PaywallNavigation
import paywall.ui.createPaywallNavigator as createPaywallNavigation
import uk.co.valroro.actionbar.LeftIconMode
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.lib.dialog.ThemedDialog
import uk.co.valroro.odins.R

abstract class LiveStreamFragment : Fragment(R.layout.fragment_livestream) {

    private var chatView: View? = null
    private var playerView: View? = null
    private var progressBar: View? = null

    private val paywallNavigation = createPaywallNavigation()
    /**
     * Lazy, so the provider is only read on first access, which is in onCreate. Both provider
     * fields must therefore be assigned before onCreate. ViewModelProvider scopes the instance to
     * this fragment, so the player and chat helpers share it.
     */
    private val liveStreamViewModel: LiveStreamViewModel by lazy {
        ViewModelProvider(this, LambdaViewModelFactory { liveStreamViewModelProvider.get() })
            .get(LiveStreamViewModel::class.java)
    }

    /**
     * Null when there are no arguments or ARG_ID is absent. It is passed to setStreamId unchanged.
     */
    private val argId: String?
        get() = arguments?.getString(ARG_ID)

    /**
     * Read only inside setupChatView, so it is used only when the view is created in portrait.
     */
    lateinit var chatViewModelProvider: Provider<ChatViewModel>
    lateinit var liveStreamViewModelProvider: Provider<LiveStreamViewModel>

    // Lifecycle
    // =========================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        liveStreamViewModel.setStreamId(argId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Restores portrait on leaving, since an Initialized state may have switched the activity
        // to sensor rotation and the activity outlives this fragment.
        lockPortrait()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playerView = view.findViewById<View>(R.id.live_stream_player)
        chatView = view.findViewById<View>(R.id.chat_view)
        progressBar = view.findViewById<View>(R.id.progress_bar)

        // In landscape no chat helper is built, but setControlsVisible still toggles chatView if
        // the layout has one.
        if (isPortrait()) setupChatView()
        setupPlayerView()
        // Portrait is locked on every view creation. Rotation is unlocked again only by an
        // Initialized state that is not behind the paywall.
        lockPortrait()
        setupToolbar()
        getFloatingButton()?.visibility = View.GONE
        setLightStatusBarIcons(!isPortrait())
        observeViewState()
    }

    override fun onResume() {
        super.onResume()
        (activity as? BaseActionBarActivity)?.apply {
            pauseMediaPlayer()
            hideLiveStreamBanner()
            hideChatBanner()
        }
    }

    // MVVM
    // =========================================================================

    private fun observeViewState() {
        val snackbars = SnackbarHelper(requireActivity())
        // Bound to viewLifecycleOwner, so the observer stops with the view and is added again when
        // the view is recreated.
        liveStreamViewModel.state.observe(viewLifecycleOwner) { state ->
            when (state) {
                State.Loading -> {
                    progressBar?.visibility = View.VISIBLE
                    setControlsVisible(false)
                }
                is State.Error -> {
                    // Errors keep the progress bar visible, as Loading does. The retry dialog is
                    // shown only when the state carries an action.
                    progressBar?.visibility = View.VISIBLE
                    setControlsVisible(false)
                    snackbars.showThrowable(state.throwable)
                    state.action?.let {
                        showRetryDialog(it)?.show()
                    }
                }
                is State.Initialized -> {
                    // Paywalled streams stay portrait-locked while their controls are still shown.
                    if (!state.isBehindPaywall) {
                        unlockOrientation()
                    }
                    setControlsVisible(true)
                    progressBar?.visibility = View.GONE
                }
            }
        }
    }

    // Setup
    // =========================================================================

    private fun setupToolbar() {
        val screenConfig = ScreenConfig.create(false).apply {
            titleDisplayMode = ImageDisplayMode.TRY_IMAGE_FIRST
            leftIconMode = LeftIconMode.BACK
        }
        applyBars(screenConfig, false, false)
        activity?.findViewById<Toolbar>(R.id.tb)?.visibility = if (isPortrait()) View.VISIBLE else View.GONE
    }

    private fun setupChatView() {
        val chatViewModel: ChatViewModel = ViewModelProvider(this, LambdaViewModelFactory { chatViewModelProvider.get() })
            .get(ChatViewModel::class.java)
        // The helper is not stored in a field; adding it as a lifecycle observer keeps it
        // referenced for the life of the view.
        LiveStreamChatView(this, chatViewModel, liveStreamViewModel, ::onPaywallClicked)
            .also { viewLifecycleOwner.lifecycle.addObserver(it) }
    }

    private fun setupPlayerView() {
        LiveStreamPlayerView(this, liveStreamViewModel, onPaywallClicked = ::onPaywallClicked)
            .also { viewLifecycleOwner.lifecycle.addObserver(it) }
    }

    private fun setControlsVisible(visible: Boolean) {
        if (visible) {
            playerView?.visibility = View.VISIBLE
            chatView?.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the views' layout space, unlike GONE.
            playerView?.visibility = View.INVISIBLE
            chatView?.visibility = View.INVISIBLE
        }
    }

    // Actions
    // =========================================================================

    private fun showPaywall(fromBenefit: List<SubscriptionPlan>) {
        // Plans are sorted with SubscriptionPlan.comparator and then reduced to names. toSet keeps
        // that sorted order and drops repeated names, keeping only the first of each.
        val plans = fromBenefit.sortedWith(SubscriptionPlan.comparator)
            .map(SubscriptionPlan::name)
            .toSet()
        // Only PurchaseSuccess reloads the stream; any other result leaves the current state as it
        // is.
        paywallNavigation.launch(plans) { result ->
            if (result is PaywallNavigation.PurchaseResult.PurchaseSuccess) {
                liveStreamViewModel.load()
            }
        }
    }

    // Utils
    // =========================================================================

    @SuppressLint("SourceLockedOrientationActivity")
    private fun lockPortrait() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    private fun unlockOrientation() {
        // SENSOR lets the device's orientation sensor choose the orientation.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    private fun isPortrait(): Boolean {
        val currentOrientation = resources.configuration.orientation
        return currentOrientation == Configuration.ORIENTATION_PORTRAIT
    }

    private fun showRetryDialog(retry: () -> Unit): ThemedDialog? {
        return buildThemedDialog {
            message = getString(R.string.something_wrong)
            setPositiveText(getString(R.string.retry))
            // Retry is bound to the dismiss listener, not to the positive button.
            setDismissListener { retry() }
        }
    }

    private fun onPaywallClicked(fromBenefit: List<SubscriptionPlan>) {
        showPaywall(fromBenefit)
    }

    companion object {
        /**
         * Bundle key that argId reads the stream id from.
         */
        const val ARG_ID = "ARG_ID"
    }

    class EntryPoint : LiveStreamFragmentBase()
}
