package uk.co.valroro.domain.post

import account.AccountRepository
import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import app.cache.PostCache
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.comments3.CommentsRepository
import di.ComponentProvider
import events.EventBus
import app.wall2.WallWidgetPresenter
import haptics.HapticFeedback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import app.ui3.hideKeyboard
import kotlinx.android.synthetic.main.activity_comments_v2.*
import kotlinx.android.synthetic.main.activity_main.fab
import app.lifecycle.LifecycleScope
import app.lifecycle.ScopedDisposables
import lifecycle.observe
import lifecycle.observer
import lifecycle.subscribeEventIn
import lifecycle.subscribeIn
import messages.MessagePipeObserverFactory
import app.media.NavigationHandler
import paywall.ui.PaywallNavigation
import posting.VerticalPostFactory
import purchase.PaywallEvent
import purchase.SubscriptionPlanViewModel
import routing.navigateBack
import app.disposable.Disposables
import app.fragment.Configurable
import app.fragment.ExitGuard
import billing5.SubscriptionPlan
import theme.appColors
import theme.fragmentColors
import app.ui.LambdaViewModelFactory
import app.ui.ThemeColorProvider
import app.ui.setStatusBarColor
import uk.co.valroro.actionbar.ActionBarSettings
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.analytics.AnalyticsEventsFacade
import uk.co.valroro.disciple.core.deeplink.ButtonNavigation
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor
import uk.co.valroro.disciple.core.repository.app.AppRepository
import app.posts2.PostApi
import uk.co.valroro.disciple.core.repository.posts.WallPost
import uk.co.valroro.domain.post.adapter.CommentEndlessList
import uk.co.valroro.kernel.messages.MessagePipeHandlerObserver
import app.events2.SingleUseEvent
import uk.co.valroro.model.AssetType
import uk.co.valroro.odins.R

class CommentsFragmentV2 : BaseFragment(), ScopedDisposables, Disposables, Configurable, ExitGuard, ThemeColorProvider {
    @Inject
    lateinit var deepLinkExecutor: DeepLinkExecutor

    @Inject
    lateinit var appRepository: AppRepository

    @Inject
    lateinit var discipleEventBus: EventBus

    @Inject
    lateinit var postsCache: PostCache

    @Inject
    lateinit var componentProvider: ComponentProvider

    @Inject
    lateinit var subscriptionVM: SubscriptionPlanViewModel

    @Inject
    lateinit var analyticsEventsFacade: AnalyticsEventsFacade

    @Inject
    lateinit var paywallNavigationFactory: PaywallNavigation.Factory
    lateinit var paywallNavigation: PaywallNavigation
    @Inject
    lateinit var heptic: HapticFeedback
    @Inject
    lateinit var buttonNavigation: ButtonNavigation

    private lateinit var navigationHandler: NavigationHandler
    @Inject
    lateinit var postOnWallNavigation: VerticalPostFactory

    private var commentList: CommentEndlessList? = null

    private var commentingBarFragment: AddCommentFragment? = null

    @Inject lateinit var postsRepository: PostApi
    @Inject lateinit var commentsRepository: CommentsRepository
    @Inject lateinit var accountRepository: AccountRepository

    override val trash: CompositeDisposable = CompositeDisposable()
    override val lifecycleDisposables: MutableMap<LifecycleScope, CompositeDisposable> = LinkedHashMap()

    /**
     * A missing "ID" argument yields 0, which is passed to the view model as the post id without
     * further checks.
     */
    private val postId             by lazy { requireArguments().getLong("ID", 0L) }
    /**
     * A stored "-1" is treated the same as no comment id, so the view model sees null rather than
     * the literal string.
     */
    private val commentId          by lazy { requireArguments().getString("COMMENT_ID", null).takeIf{ it != "-1" } }
    private val titleArg           by lazy { requireArguments().getString("title", "") }
    private val commentType        by lazy {
        // valueOf throws if "type" holds a name not in CommentType; a missing value falls back to
        // POST.
        CommentType.valueOf(requireArguments().getString("type", CommentType.POST.name))
    }
    private val postTextColor: Int by lazy { requireContext().appColors().color("post_text") }
    /**
     * Lazy so comments_layout is read only after the view exists; touching this before
     * onViewCreated would find no layout.
     */
    private val messagePipeObserver: MessagePipeHandlerObserver by lazy { MessagePipeObserverFactory
            .create(this, comments_layout, activity?.findViewById<View>(R.id.error_snackbar)) }

    /**===== Model =====*/
    val viewModel : CommentsViewModel by lazy {
        // The factory lambda runs only when no CommentsViewModel is stored for this fragment yet,
        // so arguments read here apply to the first creation only.
        ViewModelProvider(this, LambdaViewModelFactory {
            CommentsViewModel(
                    app = requireContext().applicationContext as Application,
                    analyticsEventsFacade = analyticsEventsFacade,
                    postsCache = postsCache,
                    heptic = heptic,
                    discipleEventBus = discipleEventBus,
                    postsRepository = postsRepository,
                    accountRepository = accountRepository,
                    commentsRepository = commentsRepository,
                    id = postId,
                    fontColor = postTextColor,
                    useV2Api = appRepository.appFeatures().threadedCommentsEnabled(),
                    type = commentType,
                    title = titleArg,
                    commentId = commentId,
                    isCommentsScreen = true,
                    subscriptionVM = subscriptionVM
            )
        }
        ).get(CommentsViewModel::class.java)
    }

    /**=== Presenter =============*/
    val presenter by lazy { WallWidgetPresenter(
            this,
            viewModel.feedController,
            viewModel,
            deepLinkExecutor,
            resources,
            accountRepository,
            postOnWallNavigation,
            buttonNavigation
    )}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here rather than lazily so it is ready before any paywall event or paywall
        // request arrives from the observers set up in onViewCreated.
        paywallNavigation = paywallNavigationFactory.create(this)
    }

    override fun onResume() {
        (activity?.window)?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        super.onResume()
        viewModel.onScreenResumed()
        showBottomNav()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity)?.window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        return inflater.inflate(R.layout.activity_comments_v2, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposables scoped to CREATE are released only once the fragment itself is destroyed,
        // after the view-scoped ones were cleared in onDestroyView.
        setLifecycleEvent(LifecycleScope.CREATE)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the adapter lets the recycler release the list, which otherwise would outlive
        // the destroyed view.
        recycler_comments.adapter = null
        this.commentList = null
        presenter.detach()
        // The view model must not keep the commenting bar fragment past its view; it is set again
        // in setupCommentingBar.
        viewModel.setCommentingBar(null)
        setLifecycleEvent(LifecycleScope.VIEW)
        // Clears the trash set, which holds the postDeleted and resetEditComment subscriptions
        // added while the view existed.
        clearDisposables()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results are forwarded so child fragments such as the commenting bar receive permission
        // results requested through this fragment.
        childFragmentManager.fragments.forEach { it.onRequestPermissionsResult(requestCode, permissions, grantResults) }
    }

    /**
     * Exit is allowed only when a commenting bar exists and agrees; otherwise the keyboard is
     * hidden and exit is refused.
     */
    override fun canExit(): Boolean = (commentingBarFragment?.canExit() == true)
            .also { if (!it) hideKeyboard() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered with the view lifecycle so the list follows view creation and destruction,
        // not the fragment's.
        commentList = CommentEndlessList().also{ viewLifecycleOwner.lifecycle.addObserver(it) }
        navigationHandler = NavigationHandler.create(requireActivity())
        recycler_comments.layoutManager = LinearLayoutManager(view.context)
        recycler_comments.adapter = commentList
        // Bound after the adapter is set so the first data from the view model is shown by this
        // adapter.
        commentList?.bind(viewModel)
        messagePipeObserver.attach(this, viewModel)
        observeViewModel(navigationHandler)

        viewModel.paywallEvent.observe(viewLifecycleOwner) { handlePaywallEvent(it) }
        // Attached after observers are set up, and detached again in onDestroyView.
        presenter.attach(this)
        addDisposable(viewModel.feedController.postDeleted
                .subscribe { findNavController().navigateUp() })
        swipe_refresh.setOnRefreshListener { viewModel.refresh() }
        val fabButton: FloatingActionButton? = activity?.fab
        fabButton?.visibility = View.GONE
        // Loading starts last, after every observer is in place, so no early emission is missed.
        viewModel.load()
    }

    fun setupCommentingBar() {
        // Guards against committing a child transaction while the activity or this fragment is
        // going away, which would throw.
        if (activity != null && activity?.isFinishing != true && !isRemoving && isAdded) {
            // An existing bar, for example one restored with the fragment, is reused rather than
            // replaced.
            commentingBarFragment = childFragmentManager.findFragmentById(commentingBarContainerId) as AddCommentFragment?
            if (commentingBarFragment == null) {
                // Posts take comments as posts; every other comment type is sent as files.
                val type = if (commentType == CommentType.POST) AssetType.posts else AssetType.files
                commentingBarFragment = AddCommentFragment.newInstance(postId, type)
                childFragmentManager.beginTransaction()
                        .replace(commentingBarContainerId, commentingBarFragment!!, AddCommentFragment::class.java.simpleName)
                        .commit()
            }
            // Set on every call, including when the bar was found, so the view model always holds
            // the current instance.
            viewModel.setCommentingBar(commentingBarFragment)
            commentingBarFragment?.let {
                // The bar reports the id whose edit was reset; that id leaves editing mode in the
                // view model on the main thread.
                addDisposable(it.resetEditComment()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { targetId -> viewModel.setEditing(targetId.toString(), false) })
            }
        }
    }

    fun observeViewModel(navigationHandler: NavigationHandler) {
        observe(viewModel.listData, observer(::refreshList))
        observe(viewModel.loading, observer(::loadingStateChange))
        observe(viewModel.actionBarSettings, observer(::setActionBarSettings))
        // All subscriptions below are scoped to the view and released in onDestroyView.
        val scope = LifecycleScope.VIEW
        subscribeIn(scope, viewModel.navigation.openLink, { link: String ->
            presenter.openLink(navigationHandler, requireActivity(), link)
        }, viewModel)
        subscribeIn(scope, viewModel.navigation.openUser, { userId: Long ->
            presenter.openUser(navigationHandler, userId)
        }, viewModel)
        subscribeIn(scope, viewModel.navigation.action, { action: feed.FeedAction ->
            presenter.handleAction(requireActivity(), action)
        }, viewModel)
        subscribeIn(scope, viewModel.navigation.openGallery, { gallery: Pair<ArrayList<String>, Int> ->
            presenter.openGallery(navigationHandler, gallery)
        }, viewModel)
        subscribeIn(scope, viewModel.navigation.openMedia, { media: media.MediaItem ->
            presenter.openMedia(navigationHandler, media)
        }, viewModel)
        subscribeIn(scope, viewModel.navigation.openTag, { tag: String ->
            presenter.openTag(navigationHandler, tag)
        }, viewModel)
        subscribeIn(scope, viewModel.navigation.openPost, { postId: Long? ->
            presenter.openPost(navigationHandler, postId)
        }, viewModel)
        subscribeIn(scope, viewModel.resetInputEvents, { _: Boolean? -> resetEditComment() }, viewModel)
        subscribeEventIn(scope, viewModel.scrollToComment, ::observerScrollToComment, viewModel)
        observe(viewModel.highlightComment, observer(::observerHighlightCommment))
        // Only a true value shows the bar; false or null leave it as it is.
        observe(viewModel.showCommentingBar, Observer { if (it == true) setupCommentingBar() })
        subscribeEventIn(scope, viewModel.feedController.paywallRequests, ::openPaywallWithComments, viewModel)
    }

    fun handlePaywallEvent(paywallEvent: PaywallEvent) {
        when (paywallEvent) {
            is PaywallEvent.PaywallSubscribed -> paywallNavigation.open(
                    (paywallEvent.plans intersect SubscriptionPlan.supported())
                        .map { it.productId }
                        .toSet()) { result ->
                if(result is PaywallNavigation.Result.PurchaseSuccess) {
                    // After a purchase the comments are reloaded before the caller's callback
                    // runs.
                    viewModel.refresh()
                    paywallEvent.onSubscribed.invoke()
                }
            }
            is PaywallEvent.PaywallDismissed     -> navigateBack()
        }
    }

    private fun observerHighlightCommment(c: SingleUseEvent<String>) {
        // A highlight event scrolls only once; replays after a configuration change return null
        // and do nothing.
        c.getContentIfNotHandled()?.let { observerScrollToComment(it) }
    }

    private fun observerScrollToComment(commentId: String) {
        val layoutManager = recycler_comments.layoutManager
        if (layoutManager is LinearLayoutManager) {
            // An unknown comment id, or a missing list, scrolls to the top.
            layoutManager.scrollToPositionWithOffset(commentList?.positionOf(commentId) ?: 0, 0)
        }
    }

    private fun openPaywallWithComments(f: WallPost) {
        paywallNavigation.open(
                (f.subscriptionPlans intersect SubscriptionPlan.supported())
                    .map { it.productId }
                    .toSet()) { result ->
            if (result is PaywallNavigation.Result.PurchaseSuccess) {
                viewModel.refresh()
            }
        }
    }

    private fun setActionBarSettings(settings: ActionBarSettings) {
        (activity as? BaseActionBarActivity)?.also {
            it.actionBarManager.applySettings(it, settings)
        }
        val actionBarLayout = activity?.findViewById<View>(R.id.actionbar_layout)
        // Shown first so later visibility changes start from a known state; the final state comes
        // from the settings below.
        actionBarLayout?.visibility = View.VISIBLE
        (activity?.findViewById<BottomNavigationView>(R.id.bottom_nav_view))
                ?.visibility = bottomNavVisibility
        actionBarLayout?.visibility = if(settings.isActionBarVisible) View.VISIBLE else View.GONE
        requireActivity().setStatusBarColor(getAccentColor())
        val toolbar = activity?.findViewById<Toolbar>(R.id.tb)
        val scrollParams = toolbar?.layoutParams as AppBarLayout.LayoutParams?
        if (isToolbarCollapsed) {
            // When collapsed, the toolbar scrolls off with content and returns on any upward
            // scroll; otherwise it stays fixed.
            scrollParams?.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS or AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL)
            toolbar?.layoutParams = scrollParams
        }
        else {
            scrollParams?.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL)
            toolbar?.layoutParams = scrollParams
        }
    }

    fun showBottomNav() {
        (activity?.findViewById<BottomNavigationView>(R.id.bottom_nav_view))
                ?.visibility = bottomNavVisibility
    }
    /**
     * Always false here, so the toolbar is never set to scroll.
     */
    val isToolbarCollapsed: Boolean get() = false

    /**
     * GONE here, so the bottom navigation is hidden on this screen.
     */
    open val bottomNavVisibility: Int get() = View.GONE

    val commentingBarContainerId: Int get() = R.id.commenting_bar_container

    private fun loadingStateChange(refreshing: Boolean) {
        swipe_refresh.isRefreshing = refreshing
    }

    private fun refreshList(h: UIReadyListData) {
        // The list is updated in place instead of reloading the whole view.
        commentList?.setItems(h.items, reloadFullView = false)
    }

    override fun getAccentColor(): Int = fragmentColors().color("post_background")
    private fun resetEditComment() {
        commentingBarFragment?.resetInput()
    }

    companion object {
        /**
         * A null commentId is stored as null and read back as no comment;
         * "scrollToCommentsSection" is written but not read by this fragment.
         */
        fun build(id: Long, commentId: String? = null, scrollToCommentsSection: Boolean = false, title: String? = null, commentType: CommentType) = Bundle().apply {
            putLong("ID", id)
            putString("COMMENT_ID", commentId)
            putBoolean("scrollToCommentsSection", scrollToCommentsSection)
            putString("title", title)
            putString("type", commentType.name)
        }
    }
}
