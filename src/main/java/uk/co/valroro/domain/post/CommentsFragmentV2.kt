/*
 * Shows the comments of a post or file, chosen by the arguments that createArgs builds, and lets
 * the user add new ones. The lazy argument readers feed one CommentsViewModel, whose live data and
 * relays fill the recycler, drive the refresh spinner, scroll to a comment and open profiles or
 * galleries. A commenting bar child fragment is added only after the view model's commentsFlag
 * turns true. Subscriptions live in a trash composite plus per-scope composites; the VIEW scope is
 * disposed in onDestroyView and the CREATE scope in onDestroy. The fragment also sets the host
 * activity's chrome: the action bar, the toolbar scroll flags, the bottom nav and the status bar
 * colour.
 */
package uk.co.valroro.domain.post

import account.AccountRepository
import android.content.Intent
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
import app.comments2.CommentsViewModel
import app.comments2.ContentKind as CommentType
import app.comments2.UIReadyListData
import app.stickers2.StickerPackSource
import subscription.SubscriptionApi
import uk.co.valroro.disciple.core.repository.rallavik.PreviewCardRepository2
import uk.co.valroro.model.AssetType
import app.comments3.CommentsRepository
import di.ComponentProvider
import events.EventBus
import haptics.HapticFeedback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import app.ui3.hideKeyboard
import kotlinx.android.synthetic.main.activity_comments_v2.*
import kotlinx.android.synthetic.main.activity_main.fab
import app.lifecycle.LifecycleScope
import app.lifecycle.ScopedDisposables
import app.lifecycle.observeLiveData as observe
import app.lifecycle.nonNullObserver as observer
import app.lifecycle.subscribeToSubject
import messagepipe.MessagePipeObserverFactory
import app.media.NavigationHandler
import paywall.ui.PaywallNavigation
import subscription.SubscriptionViewModel as SubscriptionPlanViewModel
import app.disposable.Disposables
import app.fragment.Configurable
import app.fragment.ExitGuard
import app.ui.attrs.getCustomThemeFromFragment
import app.ui.LambdaViewModelFactory
import app.ui.ThemeColorProvider
import app.ui.setStatusBarColor
import app.ui.share.ScreenConfig
import app.ui.share.setActionBarVisible
import uk.co.valroro.activity.BaseActionBarActivity
import uk.co.valroro.analytics.AnalyticsEventsFacade
import uk.co.valroro.disciple.core.deeplink.ButtonNavigation
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor
import uk.co.valroro.disciple.core.repository.app.AppRepository
import app.posts2.PostApi
import uk.co.valroro.domain.post.adapter.CommentEndlessList
import uk.co.valroro.kernel.messages.MessagePipeHandlerObserver
import app.events2.SingleUseEvent
import uk.co.valroro.odins.R

/**
 * ScopedDisposables and Disposables get their storage from trash and lifecycleDisposables, so
 * every subscription made here is owned by this fragment.
 */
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
    lateinit var paywallNavigationFactory: PaywallNavigation.PaywallNavigationFactory
    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var paywallNavigation: PaywallNavigation
    @Inject
    lateinit var heptic: HapticFeedback
    @Inject
    lateinit var buttonNavigation: ButtonNavigation

    private lateinit var navigationHandler: NavigationHandler

    /**
     * Created in onViewCreated and set back to null in onDestroyView, so the adapter never
     * outlives the view.
     */
    private var commentList: CommentEndlessList? = null

    /**
     * Stays null until setupCommentingBar runs; while it is null, canExit returns false.
     */
    private var commentingBarFragment: AddCommentFragment? = null


    @Inject lateinit var postsRepository: PostApi
    @Inject lateinit var commentsRepository: CommentsRepository
    @Inject lateinit var accountRepository: AccountRepository
    @Inject lateinit var stickersRepository: StickerPackSource
    @Inject lateinit var billingService: SubscriptionApi
    @Inject lateinit var previewCardRepository: PreviewCardRepository2

    /**
     * Emptied by clearDisposables at the end of onDestroyView.
     */
    private val trash: CompositeDisposable = CompositeDisposable()
    /**
     * Holds one composite per scope; LinkedHashMap keeps them in the order they were first used.
     */
    val lifecycleDisposables: MutableMap<LifecycleScope, CompositeDisposable> = LinkedHashMap()
    override fun getTrash() = trash
    override fun disposables() = lifecycleDisposables
    /**
     * Scoped subscriptions follow the view lifecycle, so they must be made between onCreateView
     * and onDestroyView.
     */
    override val lifecycleOwner get() = viewLifecycleOwner

    /**
     * Falls back to 0 when "ID" is missing; requireArguments throws if the fragment has no
     * arguments.
     */
    private val postId             by lazy { requireArguments().getLong("ID", 0L) }
    /**
     * A missing id or the value "-1" both become null, so "-1" means "no comment to highlight",
     * while "abc" is kept as "abc".
     */
    private val commentId          by lazy { requireArguments().getString("COMMENT_ID", null).takeIf{ it != "-1" } }
    /**
     * createArgs may store a null title; getString with a default returns "" in that case.
     */
    private val titleArg           by lazy { requireArguments().getString("title", "") }
    private val commentType        by lazy {
        // A missing "type" means POST; a name that matches no constant makes valueOf throw
        // IllegalArgumentException.
        CommentType.valueOf(requireArguments().getString("type", CommentType.POST.name))
    }
    private val postTextColor: Int by lazy { getCustomThemeFromFragment().color("post_text") }
    /**
     * Reads comments_layout from the inflated view, so it must first be touched after
     * onCreateView; onViewCreated does this.
     */
    private val messagePipeObserver: MessagePipeHandlerObserver by lazy { MessagePipeObserverFactory
            .create(this, comments_layout, activity?.findViewById<View>(R.id.error_snackbar)) }

    /**===== Model =====*/
    val viewModel : CommentsViewModel by lazy {
        // The factory runs only when this fragment has no stored CommentsViewModel yet. Later
        // reads return the stored instance, which keeps the arguments captured when it was first
        // built.
        ViewModelProvider(this, LambdaViewModelFactory {
            CommentsViewModel(
                    requireContext().applicationContext as Application,
                    analyticsEventsFacade,
                    postsCache,
                    heptic,
                    discipleEventBus,
                    postsRepository,
                    accountRepository,
                    commentsRepository,
                    postId,
                    postTextColor,
                    appRepository.appFeatures().threadedCommentsEnabled(),
                    commentType,
                    titleArg,
                    commentId,
                    true,
                    subscriptionVM
            )
        }
        ).get(CommentsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        paywallNavigation = paywallNavigationFactory.createForFragment(this)
    }

    override fun onResume() {
        (activity?.window)?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        super.onResume()
        // Counts a post view on each resume, not only on the first display.
        viewModel.trackPostView()
        showBottomNav()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity)?.window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        return inflater.inflate(R.layout.activity_comments_v2, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // VIEW-scope work is disposed earlier, in onDestroyView; only CREATE-scope subscriptions
        // last until here.
        dispose(LifecycleScope.CREATE)
    }


    private var eventRouter: app.wall2.WallEventRouter? = null

    override fun onDestroyView() {
        // The router refreshes its view before the base class tears the view down.
        eventRouter?.refreshView()
        super.onDestroyView()
        // Dropping the adapter and clearing the view model's listener releases the list and the
        // commenting bar, both of which belong to the destroyed view.
        recycler_comments.adapter = null
        this.commentList = null
        viewModel.setListener(null)
        dispose(LifecycleScope.VIEW)
        clearDisposables()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each child fragment, the commenting bar included, receives the permission result.
        childFragmentManager.fragments.forEach { it.onRequestPermissionsResult(requestCode, permissions, grantResults) }
    }

    /** The activity hands a picker's result to its screens; the commenting bar takes the picked media. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        childFragmentManager.fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    /**
     * Exit is allowed only when a commenting bar exists and agrees. Otherwise the keyboard is
     * hidden and false is returned; with no bar, null == true gives false.
     */
    override fun canExit(): Boolean = (commentingBarFragment?.canExit() == true)
            .also { if (!it) hideKeyboard() }

    override fun clearDisposables() = getTrash().clear()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list observes the view lifecycle, so it follows this fragment's view and not the
        // fragment itself.
        commentList = CommentEndlessList().also{ viewLifecycleOwner.lifecycle.addObserver(it) }
        navigationHandler = NavigationHandler.create(requireActivity())
        recycler_comments.layoutManager = LinearLayoutManager(view.context)
        recycler_comments.adapter = commentList
        messagePipeObserver.observePipe(viewLifecycleOwner, viewModel)
        observeViewModel(navigationHandler)

        // The post's own taps (media, links, users, tags, buttons) are routed as on the wall; attached after the
        // observers, and dropped again in onDestroyView.
        eventRouter = app.wall2.WallEventRouter(viewLifecycleOwner, viewModel.wallWidget, viewModel, deepLinkExecutor,
            resources, accountRepository, app.wall.preview.PostOnWallNavigation(), buttonNavigation).also { it.bindObservers(this) }
        // Any emission of textStream closes this screen; its value is ignored.
        addDisposable(viewModel.wallWidget.textStream
                .subscribe { findNavController().navigateUp() })
        swipe_refresh.setOnRefreshListener { viewModel.refresh() }
        // The host activity's floating button is hidden for this screen.
        val fabButton: FloatingActionButton? = activity?.fab
        fabButton?.visibility = View.GONE
        // Loading starts last, once every observer and the adapter are in place to receive the
        // results.
        viewModel.loadComments()
    }

    fun setupCommentingBar() {
        // The bar is attached only while the fragment is added, not being removed, and its
        // activity is not finishing; otherwise the commit would run against a fragment that is
        // going away.
        if (activity != null && activity?.isFinishing != true && !isRemoving && isAdded) {
            // An existing bar in the container is reused, so a recreated view does not get a
            // second one.
            commentingBarFragment = childFragmentManager.findFragmentById(commentingBarContainerId) as AddCommentFragment?
            if (commentingBarFragment == null) {
                // POST maps to posts; every other content kind maps to files.
                val type = if (commentType == CommentType.POST) AssetType.posts else AssetType.files
                commentingBarFragment = AddCommentFragment.newInstance(postId, type)
                childFragmentManager.beginTransaction()
                        .replace(commentingBarContainerId, commentingBarFragment!!, AddCommentFragment::class.java.simpleName)
                        .commit()
            }
            viewModel.setListener(commentingBarFragment)
            commentingBarFragment?.let {
                // When the bar resets editing, the highlighted comment is cleared; the emitted id
                // is ignored, and the work runs on the main thread.
                addDisposable(it.resetEditComment()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { targetId -> viewModel.setHighlightedComment(null, false) })
            }
        }
    }

    fun observeViewModel(navigationHandler: NavigationHandler) {
        observe(viewModel.itemsLive, observer(::refreshList))
        observe(viewModel.pending, observer(::loadingStateChange))
        observe(viewModel.screenConfig, observer(::setActionBarSettings))
        val scope = LifecycleScope.VIEW
        // These relays use the VIEW scope, so they are disposed in onDestroyView together with the
        // view.
        subscribeToSubject(scope, viewModel.commentsPager.userRelay, { userId: Long ->
            navigationHandler.startFriendAccountActivity(userId)
        }, viewModel)
        subscribeToSubject(scope, viewModel.commentsPager.galleryRelay, { gallery: Pair<ArrayList<String>, Int> ->
            navigationHandler.openImageGallery(gallery.first, gallery.second, false)
        }, viewModel)
        subscribeToSubject(scope, viewModel.replySubject, ::observerScrollToComment, viewModel)
        // Titles arrive as single-use events, so a highlight scrolls only once even when the live
        // data is observed again.
        observe(viewModel.titles, observer(::observerHighlightCommment))
        // Only true sets up the bar; false and null are ignored.
        observe(viewModel.commentsFlag, Observer { if (it == true) setupCommentingBar() })
    }

    private fun observerHighlightCommment(c: SingleUseEvent<String?>) {
        c.getContentIfNotHandled()?.let { observerScrollToComment(it) }
    }

    private fun observerScrollToComment(commentId: String) {
        val layoutManager = recycler_comments.layoutManager
        if (layoutManager is LinearLayoutManager) {
            // An id that is not found (indexOfId gives -1), or a null list, scrolls to position 0;
            // offset 0 places the item at the top edge.
            layoutManager.scrollToPositionWithOffset(commentList?.indexOfId(commentId)?.takeIf { it >= 0 } ?: 0, 0)
        }
    }

    override fun configureToolbar() {
        // Does nothing until the view model has published a screen config.
        viewModel.screenConfig.value?.let { setActionBarSettings(it) }
    }

    private fun setActionBarSettings(settings: ScreenConfig) {
        setActionBarVisible(settings)
        val actionBarLayout = activity?.findViewById<View>(R.id.actionbar_layout)
        actionBarLayout?.visibility = View.VISIBLE
        (activity?.findViewById<BottomNavigationView>(R.id.bottom_nav_view))
                ?.visibility = bottomNavVisibility
        // The earlier VISIBLE is overridden here, so the final state follows
        // settings.isActionBarVisible.
        actionBarLayout?.visibility = if(settings.isActionBarVisible) View.VISIBLE else View.GONE
        requireActivity().setStatusBarColor(getAccentColor())
        val toolbar = activity?.findViewById<Toolbar>(R.id.tb)
        val scrollParams = toolbar?.layoutParams as AppBarLayout.LayoutParams?
        if (isToolbarCollapsed) {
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
    val isToolbarCollapsed: Boolean get() = false

    /**
     * GONE here, so both onResume and setActionBarSettings hide the bottom nav.
     */
    open val bottomNavVisibility: Int get() = View.GONE

    val commentingBarContainerId: Int get() = R.id.commenting_bar_container

    private fun loadingStateChange(refreshing: Boolean) {
        // Shows or hides the swipe spinner to match the view model's pending state.
        swipe_refresh.isRefreshing = refreshing
    }

    private fun refreshList(h: UIReadyListData) {
        // Ignored once the view is gone, because commentList is null then.
        commentList?.submitList(h.items, false)
    }

    /**
     * The same theme colour is used for the status bar in setActionBarSettings.
     */
    override fun getAccentColor(): Int = getCustomThemeFromFragment().color("post_background")

    companion object {
        // The keys written here are the ones the lazy readers expect. A null commentId or title is
        // read back as null and "" respectively.
        fun createArgs(id: Long, commentId: String? = null, scrollToCommentsSection: Boolean = false, title: String? = null, contentKind: CommentType) = Bundle().apply {
            putLong("ID", id)
            putString("COMMENT_ID", commentId)
            putBoolean("scrollToCommentsSection", scrollToCommentsSection)
            putString("title", title)
            putString("type", contentKind.name)
        }
    }
}
