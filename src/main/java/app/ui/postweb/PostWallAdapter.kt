/*
 * Feeds the outer pager with one page per post, and each page holds a vertical RecyclerView of
 * that post's elements with page-style snapping and pull-to-refresh. onCreateViewHolder builds the
 * inner adapter and wires paging, video and header callbacks from viewPager, actionHandler and
 * onRefresh as they are at that moment, so these need setting before pages are created.
 * onBindViewHolder records each page's layout manager and refresh layout by position, so
 * scrollToTopAt and stopRefreshing can reach them later, and it submits the post's elements.
 * Replacing posts redraws every page, and binding the last page calls onNearEnd.
 */
package app.ui.postweb

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper as s_2
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import app.media.NavigationHandler
import app.video.VideoChainRepository
import io.reactivex.disposables.CompositeDisposable as b_2
import paywall.ui.PaywallNavigation
import uk.co.valroro.analytics.AnalyticsEventsFacade
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor
import uk.co.valroro.odins.R
import kotlin.math.abs

class PostWallAdapter(

    private val analyticsEventsFacade: AnalyticsEventsFacade,
    private val deepLinkExecutor: DeepLinkExecutor,
    private val videoRepository: VideoChainRepository,
    private val navigationHandler: NavigationHandler
) : RecyclerView.Adapter<PostWallAdapter.PostViewHolder>() {

    class PostViewHolder(
        itemView: View,
        val adapter: PostElementAdapter,
        val layoutManager: LinearLayoutManager,
        val swipeRefreshLayout: SwipeRefreshLayout,
        onRefresh: (() -> Unit)?
    ) : RecyclerView.ViewHolder(itemView) {

        private val recyclerView = itemView.findViewById<RecyclerView>(R.id.recycler_view)

        init {

            // The listener captures the onRefresh passed at creation; a null callback leaves
            // pull-to-refresh without a listener.
            swipeRefreshLayout.setOnRefreshListener(
                onRefresh?.let { { it() } }
            )
            swipeRefreshLayout.isRefreshing = false

            recyclerView.layoutManager = layoutManager
            recyclerView.itemAnimator = null
            // SnapHelper refuses to attach when a fling listener is already set, so any existing
            // one is cleared first.
            recyclerView.onFlingListener = null

            // When a fling lands on a header row, that row is told its new position using the
            // inner list's item count.
            val helper = createFlingListener { holder ->

                val elementHolder = holder as? PostElementViewHolder ?: return@createFlingListener
                elementHolder.updatePosition(adapter.itemCount)
            }

            helper.attachToRecyclerView(recyclerView)

            recyclerView.adapter = adapter
        }

        private fun createFlingListener(onItem: (RecyclerView.ViewHolder) -> Unit): s_2 {

            return object : s_2() {

                override fun onFling(velocityX: Int, velocityY: Int): Boolean {

                    val minFlingVelocity = recyclerView.minFlingVelocity

                    val velocityXIsIdle = abs(velocityX) <= minFlingVelocity
                    val velocityYIsIdle = abs(velocityY) <= minFlingVelocity

                    // A fling counts only when either axis exceeds the minimum velocity; for
                    // example, with a minimum of 50, velocities 10 and 80 qualify.
                    val isNotIdle = !(velocityXIsIdle && velocityYIsIdle)

                    if (isNotIdle) {

                        val position = findTargetSnapPosition(layoutManager, velocityX, velocityY)

                        // The target row may have no bound holder, for example when it is not laid
                        // out, and then nothing is notified.
                        val holder =
                            if (position != RecyclerView.NO_POSITION) recyclerView.findViewHolderForAdapterPosition(position) else null
                        if (holder != null) {

                            onItem.invoke(holder)
                        }
                    }

                    // Snapping itself is always left to the base class, whether or not a row was
                    // notified.
                    return super.onFling(velocityX, velocityY)
                }
            }
        }

    }

    /**
     * Taken from the parent in the latest onCreateViewHolder; scrollToTop needs it to build smooth
     * scrollers.
     */
    private var context: Context? = null
    internal var actionHandler: PaywallNavigation? = null
    val videoState = b_2()

    /**
     * Keyed by outer page position; a later bind at the same position replaces the entry.
     */
    private val layoutManagers = LinkedHashMap<Int, LinearLayoutManager>()
    private val refreshLayouts = LinkedHashMap<Int, SwipeRefreshLayout>()

    /**
     * Every assignment redraws all pages, because there is no per-item diffing at this level.
     */
    @set:SuppressLint("NotifyDataSetChanged")
    internal var posts: List<List<PostElement>> = emptyList()
        set(value) {

            field = value
            notifyDataSetChanged()
        }

    internal var viewPager: ViewPager2? = null
    internal var onRefresh: (() -> Unit)? = null
    internal var onNearEnd: (() -> Unit)? = null

    /**
     * Returns false when no page was bound at this position or when its list is already at the
     * top.
     */
    fun scrollToTopAt(position: Int): Boolean {

        return layoutManagers[position]?.let { manager ->

            manager.scrollToTop()
        } ?: false
    }

    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {

        layoutManagers[position] = holder.layoutManager
        refreshLayouts[position] = holder.swipeRefreshLayout

        // An out-of-range position submits nothing, leaving the inner list as it was.
        getItemsAt(position)?.let { holder.adapter.submitList(it) }

        // Only the final position passes both checks; for example, with 5 pages only position 4
        // calls onNearEnd.
        if (position > itemCount - 2 && position < itemCount) {

            onNearEnd?.invoke()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {

        context = parent.context

        val layout = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.item_wall_immersive_vertical_post,
                parent,
                false
            ) as ViewGroup

        val swipeRefreshLayout = layout.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        val layoutManager = LinearLayoutManager(parent.context)

        val navigator = PostElementAdapter(
            layoutManager,
            analyticsEventsFacade,
            deepLinkExecutor,
            videoRepository,
            videoState,
            actionHandler,
            navigationHandler
        )

        // Paging between posts needs the view pager; without one the inner adapter gets no
        // navigator.
        navigator.setListener(
            viewPager?.let { PostPageNavigator(it, layoutManager, navigator) })

        // A video tap scrolls this page's inner list back to its first item.
        navigator.setOnVideoClick { layoutManager.scrollToTop() }
        // A header tap starts the spinner and calls onRefresh as set at tap time; stopRefreshing
        // clears the spinner later.
        navigator.setOnHeaderClick {

            swipeRefreshLayout.isRefreshing = true
            onRefresh?.invoke()
        }

        return PostViewHolder(layout, navigator, layoutManager, swipeRefreshLayout, onRefresh)
    }

    // -----------------------------------------------------------------------------------------
    // Private (2)
    // -----------------------------------------------------------------------------------------

    private fun LinearLayoutManager.scrollToTop(): Boolean {

        // Reports true whenever the list is past its first item, even when no context is stored
        // and so no scroll starts.
        return if (findFirstVisibleItemPosition() > 0) {

            context?.let {

                LinearSmoothScroller(it).apply {

                    targetPosition = 0
                    startSmoothScroll(this)
                }
            }
            true
        } else false
    }

    fun getItemsAt(position: Int): List<PostElement>? {

        return posts.getOrNull(position)
    }
    // -----------------------------------------------------------------------------------------
    // Public (2)
    // -----------------------------------------------------------------------------------------
    fun stopRefreshing(position: Int) {

        // Does nothing for a position that has never been bound.
        refreshLayouts[position]?.isRefreshing = false
    }

    override fun getItemCount(): Int = posts.size
}
