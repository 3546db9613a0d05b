/*
 * Adapter that shows a post's elements as rows of four kinds. getItemViewType maps each element
 * subclass to a type code, onCreateViewHolder builds the matching holder with the dependencies it
 * needs, and onBindViewHolder casts holder and item back by that code. The navigator and header
 * click are handed to holders only when they are created, so setListener and setOnHeaderClick must
 * run before rows are first built for every holder to get them.
 */
package app.ui.postweb

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.media.NavigationHandler
import app.ui3.inflateLayout
import app.video.VideoChainRepository
import io.reactivex.disposables.CompositeDisposable
import paywall.ui.PaywallNavigation
import uk.co.valroro.analytics.AnalyticsEventsFacade
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor
import uk.co.valroro.odins.R
import java.util.NoSuchElementException

class PostElementAdapter(
        private val layoutManager: LinearLayoutManager,
        private val analytics: AnalyticsEventsFacade,
        private val deepLinkExecutor: DeepLinkExecutor,
        private val videoRepository: VideoChainRepository,
        private val compositeDisposable: CompositeDisposable,
        private val headerDependencies: PaywallNavigation?,
        private val navigationHandler: NavigationHandler
) : ListAdapter<PostElement, RecyclerView.ViewHolder>(PostElement.DiffCallback) {

    companion object {
        /**
         * View type codes; getItemViewType, onCreateViewHolder and onBindViewHolder must agree on
         * these values.
         */
        private const val TYPE_HEADER = 0
        private const val TYPE_VIDEO = 1
        private const val TYPE_WEB = 2
        private const val TYPE_IMAGE = 3
    }

    private var onVideoClick: (() -> Unit)? = null
    private var onHeaderClick: (() -> Unit)? = null
    private var listener: PostPageNavigator? = null

    /**
     * A tap on a web holder invokes its post click handler.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)

        // Setting the listener on every attach replaces the previous one, so a recycled web holder
        // never stacks handlers; other holder types are left untouched.
        when (holder) {
            is WebPostViewHolder -> holder.itemView.setOnClickListener { holder.onPostClicked() }
        }
    }

    override fun getItemViewType(position: Int) =
            when (val item = getItem(position)) {
                is PostElementImage -> TYPE_IMAGE
                is PostElementVideo -> TYPE_VIDEO
                is PostElementHeader -> TYPE_HEADER
                is PostElementWeb -> TYPE_WEB
                // The null branch covers getItem's platform-typed result, so a null entry fails
                // here with its position instead of at bind.
                null -> throw NoSuchElementException("We have received null item at position=$position")
            }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // Switches on the holder's view type rather than the item; the casts hold because holder
        // and item were both typed by getItemViewType.
        when (holder.itemViewType) {
            // The header receives its position and the total row count.
            TYPE_HEADER -> (holder as PostElementViewHolder).bind(item as PostElementHeader, position, itemCount)
            TYPE_VIDEO -> (holder as PostElementVideoViewHolder).bindPostElement(item as PostElementVideo)
            TYPE_WEB -> (holder as WebPostViewHolder).setPostElementWeb(item as PostElementWeb)
            TYPE_IMAGE -> (holder as ImageViewHolder).bind(item as PostElementImage, itemCount)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> PostElementViewHolder(parent.inflateLayout(R.layout.item_wall_immersive_header),
                    headerDependencies,
                    listener,
                    onHeaderClick)
            TYPE_VIDEO -> PostElementVideoViewHolder(parent.inflateLayout(R.layout.item_wall_immersive_video),
                    compositeDisposable,
                    videoRepository)
            // Image rows share the adapter's navigator so a tap can advance the page.
            TYPE_IMAGE -> ImageViewHolder(parent.inflateLayout(R.layout.item_wall_immersive_image), listener)
            else -> WebPostViewHolder(parent.inflateLayout(R.layout.item_wall_immersive_web),
                    layoutManager,
                    deepLinkExecutor,
                    analytics,
                    navigationHandler)
        }
    }

    /**
     * Holders already created keep the navigator they were built with; only later ones see this
     * value.
     */
    fun setListener(listener: PostPageNavigator?) {
        this.listener = listener
    }

    fun setOnVideoClick(onVideoClick: (() -> Unit)?) {
        this.onVideoClick = onVideoClick
    }

    fun setOnHeaderClick(onHeaderClick: (() -> Unit)?) {
        this.onHeaderClick = onHeaderClick
    }
}
