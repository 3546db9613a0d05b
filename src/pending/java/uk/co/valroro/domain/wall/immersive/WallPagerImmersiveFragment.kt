package uk.co.valroro.domain.wall.immersive

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import dagger.hilt.android.AndroidEntryPoint
import dialogs.createDialog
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
import viewutils.ViewModelFactory
import viewutils.applyImmersiveMode

abstract class WallPagerImmersiveFragment : BaseFragment() {

    companion object {
        private const val ARG_GROUP_KEY = "ARG_GROUP_KEY"

        fun newArgs(groupKey: String) = Bundle().apply {
            putString(ARG_GROUP_KEY, groupKey)
        }
    }

    @Inject
    lateinit var paywallNavigationFactory: PaywallNavigation.PaywallNavigationFactory
    lateinit var paywallNavigation: PaywallNavigation
    @Inject
    lateinit var viewModelProvider: df.a_2<GroupDetailViewModel>
    /**
     * The target group key is set only when the factory first creates the view model; later access
     * reuses the stored instance.
     */
    val viewModel by lazy {
        ViewModelProvider(this, ViewModelFactory {
            viewModelProvider.get().also {
                it.setTarget(groupKey)
            }
        }).get(GroupDetailViewModel::class.java)
    }

    @Inject
    lateinit var analyticsEventsFacade: AnalyticsEventsFacade

    @Inject
    lateinit var immersiveWallPagerAdapter: PostWallAdapter

    @Inject
    lateinit var immersiveWallTracker: PostElementFactory

    /**
     * Read on each access; throws if the fragment was created without newArgs, which would also
     * break the view model factory.
     */
    private val groupKey: String
        get() = G0()?.getString(ARG_GROUP_KEY)
                ?: throw IllegalArgumentException("Make sure to instantiate fragment with arg of key: '${ARG_GROUP_KEY}'")

    override fun getLayoutMode() = 8

    override fun getScreenConfig(): ScreenConfig =
        ScreenConfig.immersive()

    lateinit var viewPager: ViewPager2

    fun refresh() {
        // Reloads in recent order, passing the current page index plus one as the count, so pages
        // already viewed are refetched.
        viewModel.reloadPosts(SortType.RECENT, viewPager.currentItem + 1)
    }

    override fun S1(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.activity_immersive, container, false)
    }

    override fun V1() {
        // Releases video playback before the parent teardown runs.
        immersiveWallPagerAdapter.videoState.release()
        super.V1()
    }

    override fun e2() {
        // The page change callback is unregistered before pausing and registered after resuming,
        // so analytics only fire while the screen is active.
        viewPager.o(pageChangeCallback)
        super.e2()
    }

    override fun j2() {
        super.j2()
        viewPager.h(pageChangeCallback)
    }

    override fun n2(view: View, savedInstanceState: Bundle?) {
        super.n2(view, savedInstanceState)
        applyImmersiveMode()

        val closeButton = view.findViewById<View>(R.id.close_button)
        viewPager = view.findViewById(R.id.viewPager)

        immersiveWallPagerAdapter.onNearEnd = this@WallPagerImmersiveFragment::nextPage
        immersiveWallPagerAdapter.actionHandler = paywallNavigation
        immersiveWallPagerAdapter.onRefreshListener = this@WallPagerImmersiveFragment::refresh
        immersiveWallPagerAdapter.setViewPager(viewPager)

        viewPager.run {
            // Keeps two pages on each side alive so neighbouring posts are ready when swiping.
            offscreenPageLimit = 2
            adapter = immersiveWallPagerAdapter
        }
        closeButton.setOnClickListener { B0()?.onBackPressed() }

        // A null post list is shown as empty rather than skipped.
        viewModel.verticalPosts.i(b0()) {
            showGroups(it.orEmpty())
        }

        viewModel.error.i(b0()) { error ->
            if (error != null) {
                showNoGroupError()
            }
        }
    }

    override fun canExit(): Boolean {
        // Exit is blocked while the adapter still needs to scroll the current page back to the
        // top.
        if (!immersiveWallPagerAdapter.scrollToTopAt(viewPager.currentItem)) {
            return false
        }
        return true
    }

    override fun O1(savedInstanceState: Bundle?) {
        super.O1(savedInstanceState)
        // paywallNavigation is created here and must exist before the view is created, where it is
        // handed to the adapter.
        paywallNavigation = paywallNavigationFactory.create(this)
        viewModel.fetchGroup()
    }

    fun nextPage() {
        // Stops near-end paging once the view model reports nothing more to load.
        if (!viewModel.canLoadMore()) {
            return
        }
        viewModel.refreshPosts()
    }

    fun showNoGroupError() {
        createDialog { builder ->
            builder.message(l1(R.string.no_group_found))
            builder.negativeButton(l1(R.string.cancel_button))
            builder.onPositiveClick {
                androidx.navigation.fragment.a_2.a(this@WallPagerImmersiveFragment).v()
            }
        }.show()
    }

    val pageChangeCallback = object : ViewPager2.i_2() {
        override fun c(position: Int) {
            // Analytics use the first element of the page; pages without elements or a post id
            // send no event.
            val post = immersiveWallPagerAdapter.getItemsAt(position)?.firstOrNull()
            post?.postId?.also {
                analyticsEventsFacade.postFeedView(it, FeedType.group, groupKey)
            }
        }
    }

    fun showGroups(posts: List<List<PostElement>>) {
        immersiveWallPagerAdapter.setPosts(posts)
        immersiveWallPagerAdapter.stopRefreshing(viewPager.currentItem)
    }

    @AndroidEntryPoint
    class EntryPoint : WallPagerImmersiveFragment()
}
