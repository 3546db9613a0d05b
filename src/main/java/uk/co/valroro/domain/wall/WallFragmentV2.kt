/*
 * Keeps work scoped to the view apart from work scoped to the fragment. Observers, the scroll
 * listener, the event router and the add-post button are set up for each view against
 * viewLifecycleOwner. The view model is built lazily by WallFactory after injection and lives as
 * long as the fragment. Feed emissions are submitted to the adapter, and rows whose item kept its
 * id but arrives as a new object are rebound. Subclasses change the screen through layoutId,
 * wallType and isTopLevel. onDestroyView disposes the VIEW scope and clears the view model's
 * activity; onDestroy clears trash and the CREATE scope.
 */
package uk.co.valroro.domain.wall

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.feed.FeedSource
import app.feed.GroupFeedViewModel
import app.feed.WallFactory
import app.lifecycle.EndlessScrollListener
import app.lifecycle.LifecycleScope
import app.lifecycle.ScopedDisposables
import app.lifecycle.subscribeToSubject
import app.members.search.SearchFilterManager
import app.wall.preview.PostOnWallNavigation
import app.ui.LambdaViewModelFactory
import app.ui.share.applyBars
import app.fragment.Configurable
import invite2.InviteTracker
import io.reactivex.disposables.CompositeDisposable
import messagepipe.MessagePipeObserverFactory
import javax.inject.Inject
import uk.co.valroro.actionbar.LeftIconMode
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.domain.wall.adapter.WallEndlessList
import uk.co.valroro.odins.R
import uk.co.valroro.view.DiscipleRecyclerView

/**
 * The wall screen of a group (its Hilt base is WallBaseFragment), and the base of the account and
 * friend walls (AccountWallFragmentV2): inflates [layoutId], gets its view model from WallFactory
 * for [wallType] and the arguments it was opened with (the keys below), and refreshes it when the
 * view is made. It shows the view model's feed in a WallEndlessList, asks for the next page when
 * the end of the list comes near, applies the toolbar state (a group's title, a hashtag's follow
 * button) and shows the feed's messages. Subscriptions made for the view are dropped with it,
 * those in [trash] with the fragment.
 */
abstract class WallFragmentV2 : Fragment(), ScopedDisposables, Configurable {

    @Inject
    lateinit var wallFactory: WallFactory

    @Inject
    lateinit var filtersDataSource: SearchFilterManager

    @Inject
    lateinit var inviteTracker: InviteTracker

    @Inject
    lateinit var deepLinkExecutor: uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor

    @Inject
    lateinit var buttonNavigation: uk.co.valroro.disciple.core.deeplink.ButtonNavigation

    /**
     * Routes the feed's post actions (comments, images, videos, hashtags, share, edit, profiles)
     * while the view exists.
     */
    private var eventRouter: app.wall2.WallEventRouter? = null

    /**
     * Cleared rather than disposed in onDestroy, so it can still accept subscriptions afterwards.
     */
    val trash = CompositeDisposable()

    /**
     * Returned from disposables() and keyed by lifecycle scope; the VIEW and CREATE scopes are
     * disposed in onDestroyView and onDestroy.
     */
    private val scopedDisposables = mutableMapOf<LifecycleScope, CompositeDisposable>()

    /**
     * If this layout has no wallRecyclerView, the list setup is skipped and no feed shows.
     */
    open val layoutId: Int
        get() = R.layout.wall_fragment_v2

    /**
     * A main-screen tab's wall, opened with ARG_IS_TOP_LEVEL.
     */
    open val isTopLevel: Boolean
        get() = arguments?.getBoolean("ARG_IS_TOP_LEVEL") ?: false

    /**
     * Read only once, when the view model is first built.
     */
    open val wallType: FeedSource
        get() = FeedSource.FEED

    /**
     * Made on first use (after injection), kept across configuration changes.
     */
    val viewModel: GroupFeedViewModel by lazy {
        // Reads the arguments and wallType at this moment, so later changes to either never reach
        // an existing view model.
        ViewModelProvider(this, LambdaViewModelFactory { wallFactory.createWall(arguments, wallType) })
            .get(GroupFeedViewModel::class.java)
    }

    /**
     * Gives the view's lifecycle, so it can only be read while a view exists.
     */
    override val lifecycleOwner: LifecycleOwner
        get() = viewLifecycleOwner

    override fun disposables(): MutableMap<LifecycleScope, CompositeDisposable> = scopedDisposables

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManager(view.context)
        val adapter = WallEndlessList(inviteTracker)
        // A new adapter per view, observing that view's lifecycle.
        viewLifecycleOwner.lifecycle.addObserver(adapter)
        view.findViewById<DiscipleRecyclerView>(R.id.wallRecyclerView)?.let { list ->
            list.layoutManager = layoutManager
            list.adapter = adapter
            list.addOnScrollListener(object : EndlessScrollListener(layoutManager) {
                override fun onItemsRemaining(itemsRemaining: Int) {
                    // With NEXT_PAGE_THRESHOLD at 2, the next page is requested at 2, 1 and 0 rows
                    // left, and again at onReachedEnd, so loadNextPage may be called several times
                    // per page.
                    if (itemsRemaining <= NEXT_PAGE_THRESHOLD) viewModel.postsSubVm.loadNextPage()
                }

                override fun onReachedEnd() = viewModel.postsSubVm.loadNextPage()

                // Passes the visible range to the adapter.
                override fun onVisibleRange(firstIndex: Int, totalItemCount: Int) = adapter.setVisibleRange(firstIndex, totalItemCount)
            })
        }
        // The old rows are copied before submitList replaces them. For example, a reload that
        // returns post 7 as a new object at index 3 calls notifyItemChanged(3), while a brand-new
        // post is left to the list diff.
        viewModel.getFeedItemsLiveDataOverride().observe(viewLifecycleOwner) { items ->
            val shown = adapter.items.toList()
            adapter.submitList(items, false)
            // A reload's new view models for rows already shown (a post keeps its id): the rows are bound to them.
            items.forEachIndexed { i, item -> if (shown.any { it.id == item.id && it !== item }) adapter.notifyItemChanged(i) }
        }
        // Any change of toolbar state reapplies the whole bar setup through configureToolbar.
        viewModel.actionBarState.observe(viewLifecycleOwner) { configureToolbar() }
        // Shows the feed's messages on this view, tied to its lifecycle.
        MessagePipeObserverFactory.create(this, view, null).observePipe(viewLifecycleOwner, viewModel.messagePipe)
        // Cleared in onDestroyView, so the view model holds the activity only while a view exists.
        viewModel.activity = requireActivity()
        // A post's media tapped without the subscription it needs: the paywall offers the plans the prompt names.
        wallFactory.subscriptionVM.prompts.observe(viewLifecycleOwner) { prompt ->
            dagger.hilt.EntryPoints.get(requireContext().applicationContext, app.media.DeepLinkHandler.Dependencies::class.java).getPaywallNavigationFactory()
                .createForActivity(requireActivity()).launch((prompt as subscription.SubscriptionPrompt.Request).plans.map { it.name }.toSet())
        }
        // Built per view and bound to this fragment's scopes; onDestroyView calls refreshView on
        // it.
        eventRouter = app.wall2.WallEventRouter(viewLifecycleOwner, viewModel.feedController, viewModel.messagePipe, deepLinkExecutor,
            resources, wallFactory.accountRepository, PostOnWallNavigation(), buttonNavigation).also { it.bindObservers(this) }
        // Runs on every view creation, including a return from the back stack with the view model
        // still there.
        viewModel.onRefresh()
        // A new post goes to this wall's group, or from a wall of no group to the account's first wall.
        PostOnWallNavigation.bindAddPostButton(this, arguments?.getString("ARG_GROUP_KEY") ?: arguments?.getParcelable<Group>("ARG_GROUP")?.key
            ?: wallFactory.accountRepository.getCurrentAccount()?.accessibleWalls?.firstOrNull())
    }

    /**
     * A wall shows the bottom bar and its toolbar state, as the other screens of the main screen's tabs.
     */
    override fun configureToolbar() = applyBars(this, viewModel.actionBarState.value, true, false)

    override fun onDestroyView() {
        // The VIEW-scoped subscriptions are disposed before the view is torn down.
        dispose(LifecycleScope.VIEW)
        eventRouter?.refreshView()
        viewModel.activity = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        trash.clear()
        dispose(LifecycleScope.CREATE)
        super.onDestroy()
    }

    class EntryPoint : WallBaseFragment()

    companion object {
        /**
         * The next page is asked for when this few rows are left below the last visible one.
         */
        private const val NEXT_PAGE_THRESHOLD = 2

        /**
         * A group's wall by key; a top-level wall (a main-screen tab) listens for updates from the
         * start.
         */
        fun createGroupArgs(groupId: String?, leftIconMode: LeftIconMode, shouldStartListener: Boolean): Bundle = bundleOf(
            "ARG_GROUP_KEY" to groupId,
            "ARG_LEFT_ICON_MODE" to leftIconMode,
            "ARG_IS_TOP_LEVEL" to shouldStartListener
        )

        /**
         * The wall of a group already loaded; expandedOnStart opens it with the header expanded.
         */
        fun createGroupWallArgs(group: Group, leftIconMode: LeftIconMode, expandedOnStart: Boolean = false): Bundle = bundleOf(
            "ARG_GROUP" to group,
            "ARG_LEFT_ICON_MODE" to leftIconMode,
            "ARG_EXPANDED_ON_START" to expandedOnStart
        )
    }
}
