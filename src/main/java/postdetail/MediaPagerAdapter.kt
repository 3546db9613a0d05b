/*
 * Feeds a ViewPager with one MediaWidget page per MediaViewModel, and sizes those pages from the
 * media aspect ratios. updateItems either replaces all models (release the widgets, recompute the
 * height, notify the pager) or rebinds the widgets already shown when the media values match.
 * instantiateItem builds, sizes, binds and tracks a widget, and destroyItem undoes all of that.
 * lifecycleOwner must be set before any page is created or rebound, because both paths use it with
 * !!.
 */
package postdetail

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager.widget.PagerAdapter
import app.imageviewer.PageClickListener
import app.ui.attrs.getCustomThemeFromView
import app.ui.attrs.replaceAlpha
import mention.dpToPx
import uk.co.valroro.odins.R
import uk.co.valroro.view.AspectRatioImageView
import widget.media.MediaViewModel
import widget.media.MediaWidget
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class MediaPagerAdapter(private val context: Context): PagerAdapter()  {
    /**
     * Widgets now created, keyed by page position; filled in instantiateItem and emptied in
     * destroyItem.
     */
    private val activeViews = mutableMapOf<Int, MediaWidget>()
    /**
     * Position-keyed models; after a change they are refilled from 0 in order, so the order of
     * values matches position.
     */
    private val items = mutableMapOf<Int, MediaViewModel>()
    var maxItemHeight: Int = 0
        private set
    /**
     * Starts as the display width; after a change, recalculateMaxHeight then updateLayout apply it
     * to visible pages.
     */
    var screenWidth: Int = context.resources.displayMetrics.widthPixels
    /**
     * 300dp in pixels; it caps the height only when there are several items.
     */
    private val maxHeightLimit: Int = context.dpToPx(300).toInt()
    var lifecycleOwner: LifecycleOwner? = null
    var listener: PageClickListener? = null
    /**
     * 1 caps the image at maxItemHeight; any other value caps it at 1920dp.
     */
    var mode = 1

    /**
     * Update list of data
     * @return true if list of items has changed
     */
    fun updateItems(data:List<MediaViewModel>): Boolean {
        val oldData = items.values
                .map { it.liveMediaData.value }
        val newData = data
                .map { it.liveMediaData.value }
        // Compares only the current media values. Models whose value is null still count as
        // entries, so a change in the number of items is a change.
        val changed = oldData != newData
        if (changed) {
            // Widgets stay in the container; the pager removes them through destroyItem, because
            // getItemPosition returns POSITION_NONE.
            releaseViews()
            data.forEachIndexed { index, mediaModel -> items[index] = mediaModel }
            recalculateMaxHeight()
            // The pager reads the new count only once it is told.
            notifyDataSetChanged()
        } else {
            // Only pages that currently exist are rebound; the others get their model when they
            // are instantiated.
            data.forEachIndexed { index, mediaModel ->
                activeViews[index]?.bind(lifecycleOwner!!, mediaModel)
            }
        }
        return changed

    }

    override fun getCount() = items.size

    /**
     * Every page is treated as gone, so each notifyDataSetChanged destroys and rebuilds all pages.
     */
    override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE

    /**
     * The widget itself is the key object returned by instantiateItem.
     */
    override fun isViewFromObject(view: View, `object`: Any) = view === `object`

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val v = `object` as MediaWidget
        v.clearImage()
        v.unsubscribe()
        activeViews.remove(position)
        container.removeView(v)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val context = container.context
        val mediaWidget = MediaWidget(context)

        // limit the maximum image height in widget_media_image
        activeViews[position] = mediaWidget
        activeViews[position]?.findViewById<AspectRatioImageView>(R.id.widget_media_image)?.let {
            if (mode == 1) {
                it.maxHeight = maxItemHeight
            } else {
                it.maxHeight = container.dpToPx(1920).toInt()
            }
            // The click captures this page's position; the clicked view is ignored by
            // onImageClicked.
            it.setOnClickListener { v -> onImageClicked(position, v) }
        }

        mediaWidget.setRequestedSize(screenWidth, maxItemHeight)
        activeViews[position]?.setBackgroundColor(container.getCustomThemeFromView().getColor("post_detail").replaceAlpha(0.2f))
        val mediaModel = items[position]
        // items[position] must exist, otherwise !! throws.
        mediaWidget.bind(lifecycleOwner!!, mediaModel!!)
        container.addView(mediaWidget, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return mediaWidget
    }

    /**
     * Example: width 1080 with ratios 1.5 and 0.75 gives 720 and 1440; the larger one wins and is
     * then capped at maxHeightLimit. No items leaves 0.
     */
    fun recalculateMaxHeight() {
        maxItemHeight = 0
        when {
            items.size > 1 -> {
                for ((_, media) in items) {
                    val mediaHeight = (screenWidth / media.aspectRatio).roundToInt()
                    maxItemHeight = max(maxItemHeight, mediaHeight)
                }
                maxItemHeight = min(maxItemHeight, maxHeightLimit)
            }
            items.size == 1 -> {
                // A single item is truncated, not rounded, and not capped: 1080 / 1.7 gives 635. A
                // missing model counts as ratio 1.
                maxItemHeight = (screenWidth / (items[0]?.aspectRatio ?: 1.0f)).toInt()
            }
        }
    }

    /**
     * Applies the current page size to the pages already shown.
     */
    fun updateLayout() {
        // Only existing pages are resized; new pages read screenWidth and maxItemHeight when they
        // are instantiated.
        for ((_, widget) in activeViews) {
            widget.setRequestedSize(screenWidth, maxItemHeight)
            widget.requestLayout()
        }
    }

    private fun releaseViews() {
        for ((_, widget) in activeViews) {
            widget.clearImage()
            widget.unsubscribe()
        }
        items.clear()
    }

    private fun onImageClicked(position: Int, view: View) {
        listener?.onPageClick(position)
    }
}
