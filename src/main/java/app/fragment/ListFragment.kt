/*
 * Base for screens built around a DiscipleRecyclerView with pull-to-refresh. onCreateView inflates
 * getLayoutResId and installs the layout manager from createLayoutManager. It adds a scroll
 * listener that calls onLoadMore once the last item is on screen, and a refresh listener that
 * calls onReload. Touch interception is shared state: while it is on, the recycler intercepts
 * touches, the refresh spinner shows and load-more checks are skipped. resetToTop turns it on when
 * the main screen is selected again.
 */
package app.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.share.ScreenConfig
import app.ui3.ChangeListener
import uk.co.valroro.odins.R
import uk.co.valroro.view.DiscipleRecyclerView
import java.util.UUID

open class ListFragment : BaseFragment() {
    fun isLoadMoreEnabled(): Boolean =
            true

    val viewCache2: MutableMap<Int, View> = mutableMapOf()

    var recyclerView: DiscipleRecyclerView? = null

    var swipeRefresh: SwipeRefreshLayout? = null

    var container: ViewGroup? = null

    /**
     * A new random UUID is made in each onCreate, so a recreated fragment gets a new id.
     */
    lateinit var eventsSessionId: String

    var interceptTouches = false

    open fun onLoadMore() {
    }


    fun resetToTop() {
        recyclerView?.layoutManager?.scrollToPosition(0)
        // Turns interception on; load-more checks stay off until
        // setTouchInterceptionEnabled(false) is called.
        setTouchInterceptionEnabled(true)
        onReload()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        eventsSessionId = UUID.randomUUID().toString()
    }

    open fun setTouchInterceptionEnabled(enabled: Boolean) {
        recyclerView?.interceptTouchEvent = enabled
        swipeRefresh?.isRefreshing = enabled
        this.interceptTouches = enabled
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(getLayoutResId(), container, false)

        val layoutManager = createLayoutManager()

        val rv = root.findViewById<DiscipleRecyclerView>(R.id.recycler_view)

        recyclerView = rv
        recyclerView?.layoutManager = layoutManager

        if (isLoadMoreEnabled()) {
            recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (interceptTouches) {
                        return
                    }

                    // The visible count plus the first visible index reaching itemCount means the
                    // last item is showing. With 50 items and 8 visible from index 40, the sum is
                    // 48 and onNotNearEnd runs; from index 42 the sum is 50 and onLoadMore runs.
                    // This fires on every scroll event, so onLoadMore may be called repeatedly.
                    if (layoutManager.childCount + layoutManager.findFirstVisibleItemPosition() < layoutManager.itemCount) {
                        onNotNearEnd()
                    } else {
                        onLoadMore()
                    }
                }
            })
        }
        this.container = root.findViewById(R.id.container)
        swipeRefresh = root.findViewById(R.id.swipe_refresh)

        setupRefresh()

        // The listener is set only when getListener returns non-null, and the default returns
        // null.
        getListener()?.let { recyclerView?.listener = it }
        return root
    }

    open fun getListener(): ChangeListener? = null

    override fun getScreenConfig(): ScreenConfig = ScreenConfig.forList(false)

    fun onNotNearEnd() {
    }

    fun setupRefresh() {
        swipeRefresh?.setOnRefreshListener {
            onReload()
        }
    }

    @LayoutRes
    open fun getLayoutResId(): Int {
        return 0
    }

    open fun onReload() {
    }

    open fun createLayoutManager(): LinearLayoutManager {
        // Returns a grid whose column count is the wall_grid_columns integer resource; a grid
        // still fits the LinearLayoutManager type that the scroll math uses.
        return GridLayoutManager(
                activity,
                resources.getInteger(R.integer.wall_grid_columns)
        )
    }

    override fun onPause() {
        super.onPause()
        // Cleared on pause and rescheduled in onResume, after the base resume has subscribed
        // again.
        recyclerView?.clearVisibleItems()
    }

    override fun onResume() {
        super.onResume()
        recyclerView?.scheduleVisibleItemsCheck()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache2.clear()
    }
}
