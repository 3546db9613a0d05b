/*
 * Shows a group's posts as ViewPager2 pages in immersive mode, with one List<PostElement> per
 * page. The group key comes from the fragment arguments and is set as the target of a
 * GroupDetailViewModel. That view model's verticalPosts feed PostWallAdapter through showGroups.
 * The adapter calls back into the fragment to load more near the end (nextPage) and to reload
 * (refresh), and it routes actions through paywallNavigation. onCreate must run before
 * onViewCreated, because onCreate creates the paywallNavigation that the adapter is given there.
 */
package uk.co.valroro.domain.wall.immersive

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import dagger.hilt.android.AndroidEntryPoint
import app.dialog.showFragmentDialog as createDialog
import app.fragment.BaseFragment
import app.groupdetail.GroupDetailViewModel
import javax.inject.Inject
import paywall.ui.PaywallNavigation
import app.ui.postweb.PostElement
import app.ui.postweb.PostElementFactory
import app.ui.postweb.PostWallAdapter
import app.ui.share.ScreenConfig
import uk.co.valroro.analytics.AnalyticsEventsFacade
import uk.co.valroro.analytics.FeedType
import uk.co.valroro.disciple.core.repository.posts.model.value.SortType
import uk.co.valroro.odins.R
import app.ui.LambdaViewModelFactory as ViewModelFactory
import app.ui.applyImmersiveMode
import androidx.navigation.fragment.findNavController

abstract class WallPagerImmersiveFragment : BaseFragment() {

    companion object {
        private const val ARG_GROUP_KEY = "ARG_GROUP_KEY"

        /**
         * Every instance needs these arguments; without ARG_GROUP_KEY, reading groupKey throws.
         */
        fun newArgs(groupKey: String) = Bundle().apply {
            putString(ARG_GROUP_KEY, groupKey)
        }
    }

    @Inject
    lateinit var paywallNavigationFactory: PaywallNavigation.PaywallNavigationFactory
    lateinit var paywallNavigation: PaywallNavigation
    @Inject
    lateinit var viewModelProvider: javax.inject.Provider<GroupDetailViewModel>
    /**
     * Created on first use. ViewModelProvider keeps one instance per ViewModelStore, so the
     * factory, which sets target to the group key, runs only when no instance exists yet.
     */
    val viewModel by lazy {
        ViewModelProvider(this, ViewModelFactory {
            viewModelProvider.get().also {
                it.target = groupKey
            }
        }).get(GroupDetailViewModel::class.java)
    }

    @Inject
    lateinit var analyticsEventsFacade: AnalyticsEventsFacade

    @Inject
    lateinit var immersiveWallPagerAdapter: PostWallAdapter

    @Inject
    lateinit var postElementFactory: PostElementFactory

    private val groupKey: String
        get() = arguments?.getString(ARG_GROUP_KEY)
                ?: throw IllegalArgumentException("Make sure to instantiate fragment with arg of key: '${ARG_GROUP_KEY}'")

    override fun getLayoutMode() = View.GONE

    override fun getScreenConfig(): ScreenConfig =
        ScreenConfig.immersive()

    lateinit var viewPager: ViewPager2

    /**
     * Reloads recent posts, passing one more than the current page index; for example, page 4
     * passes 5.
     */
    fun refresh() {
        viewModel.reloadPosts(SortType.RECENT, viewPager.currentItem + 1)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.activity_immersive, container, false)
    }

    override fun onDestroy() {
        immersiveWallPagerAdapter.videoState.dispose()
        super.onDestroy()
    }

    override fun onPause() {
        // The callback is registered only while the fragment is resumed, so page views are not
        // reported while it is paused.
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        viewPager.registerOnPageChangeCallback(pageChangeCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyImmersiveMode()

        val closeButton = view.findViewById<View>(R.id.close_button)
        viewPager = view.findViewById(R.id.viewPager)

        immersiveWallPagerAdapter.onNearEnd = this@WallPagerImmersiveFragment::nextPage
        immersiveWallPagerAdapter.actionHandler = paywallNavigation
        immersiveWallPagerAdapter.onRefresh = this@WallPagerImmersiveFragment::refresh
        immersiveWallPagerAdapter.viewPager = viewPager

        viewPager.run {
            // Keeps two pages on each side of the current one built ahead of time.
            offscreenPageLimit = 2
            adapter = immersiveWallPagerAdapter
        }
        closeButton.setOnClickListener { activity?.onBackPressed() }

        viewModel.verticalPosts.observe(viewLifecycleOwner) {
            showGroups(it.orEmpty())
        }

        // Only a non-null error shows the dialog.
        viewModel.error.observe(viewLifecycleOwner) { error ->
            if (error != null) {
                showNoGroupError()
            }
        }
    }

    /**
     * Exit is allowed only when scrollToTopAt returns true for the current page; a false result
     * keeps the user on this screen.
     */
    override fun canExit(): Boolean {
        if (!immersiveWallPagerAdapter.scrollToTopAt(viewPager.currentItem)) {
            return false
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        paywallNavigation = paywallNavigationFactory.createForFragment(this)
        viewModel.fetchGroup()
    }

    fun nextPage() {
        // Does nothing once the view model reports there are no more posts to load.
        if (!viewModel.canLoadMore) {
            return
        }
        viewModel.refreshPosts()
    }

    fun showNoGroupError() {
        // The positive action leaves the screen by popping the navigation back stack.
        createDialog {
            message = getString(R.string.no_group_found)
            setNegativeText(getString(R.string.cancel_button))
            setPositiveListener {
                findNavController().popBackStack()
            }
        }.show()
    }

    val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        // Reports a feed view for the first element of the selected page. A page that is empty, or
        // whose first element has no post id, is not reported.
        override fun onPageSelected(position: Int) {
            val post = immersiveWallPagerAdapter.getItemsAt(position)?.firstOrNull()
            post?.getPostId()?.also {
                analyticsEventsFacade.postFeedView(it, FeedType.group, groupKey)
            }
        }
    }

    /**
     * Replaces the adapter's pages, then calls stopRefreshing for the page now shown.
     */
    fun showGroups(posts: List<List<PostElement>>) {
        immersiveWallPagerAdapter.posts = posts
        immersiveWallPagerAdapter.stopRefreshing(viewPager.currentItem)
    }

    @AndroidEntryPoint
    class EntryPoint : WallPagerImmersiveFragmentBase()
}
