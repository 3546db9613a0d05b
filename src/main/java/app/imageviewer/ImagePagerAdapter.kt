/*
 * Supplies ViewPager pages, each showing one image URL in a zoomable TouchImageView. setImages
 * replaces the list, records whether the whole set is locked and then works out the load size.
 * instantiateItem inflates a page, wires the tap and move callbacks and loads the image.
 * destroyItem swaps out the move callback and clears the load before it removes the view.
 */
package app.imageviewer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import app.glide.ImageLoader
import com.ortiz.touchview.TouchImageView
import uk.co.valroro.odins.R

internal class ImagePagerAdapter(
    private val context: Context,
    private var imageReadyListener: ImageReadyListener?
) :
    PagerAdapter() {

    internal var itemClickListener: PageClickListener? = null
    val items = mutableListOf<ImageViewAdapterData>()
    private var locked = false


    private var screenWidth = 0
    private var maxImageHeight = 0

    override fun getCount() = items.size

    /**
     * instantiateItem returns the page view itself as the key, so an identity comparison is
     * enough.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val view = obj as View

        val image = view.findViewById<TouchImageView>(uk.co.valroro.odins.R.id.content_image)

        with(image) {

            // Replaces the ready listener so the removed page no longer reports to it
            setOnTouchImageViewListener(object : TouchImageView.OnTouchImageViewListener {
                override fun onMove() {
                }
            })
        }
        ImageLoader.clear(image)

        container.removeView(obj)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(container.context)
        val itemView = inflater.inflate(R.layout.activity_view_image_adapter, container, false)

        itemView.findViewById<View>(R.id.fragment_post_wrap).setOnClickListener {
            onItemClick(this@ImagePagerAdapter, position, it)
        }
        itemView.findViewById<View>(R.id.play_image).visibility = View.GONE

        val imageView: TouchImageView = itemView.findViewById(R.id.content_image)
        val premiumContent = itemView.findViewById<TextView>(R.id.premium_content)
        // Copied to a local so the anonymous listener keeps the value held when the page was
        // built.
        val listener = imageReadyListener
        if (listener != null) {
            imageView.setOnTouchImageViewListener(object : TouchImageView.OnTouchImageViewListener {
                // Every move event of the image view is reported as onImageReady.
                override fun onMove() {
                    listener.onImageReady(imageView)
                }
            })
        }

        premiumContent.visibility = View.GONE
        bindImage(imageView, position, premiumContent)
        container.addView(itemView)
        return itemView
    }

    private fun updateSizes() {
        screenWidth = context.resources.displayMetrics.widthPixels
        for (item in items) {
            // This is the height for the full screen width at the item's aspect ratio; with the 1f
            // set by setImages, a 1080 px wide screen gives 1080.
            val imageHeight = Math.round(screenWidth / item.aspect)
            // maxImageHeight is never reset, so it also keeps the largest height from any earlier
            // setImages call.
            maxImageHeight = Math.max(maxImageHeight, imageHeight)
        }
    }

    fun setImages(locked: Boolean, images: List<String>) {
        items.clear()
        this.locked = locked

        images.forEach { url -> items.add(ImageViewAdapterData(1f, url)) }

        updateSizes()
    }

    private fun bindImage(imageView: TouchImageView, position: Int, premiumTextView: TextView) {
        val item = items[position]
        // Unlocked images load sized to the screen width and the largest computed height, with the
        // premium label INVISIBLE so it still takes space. Locked ones go through loadFullImage
        // with the label shown.
        if (!locked) {
            ImageLoader.loadImage(
                url = item.url,
                imageView = imageView,
                width = screenWidth,
                height = maxImageHeight
            )
            premiumTextView.visibility = View.INVISIBLE
        } else {
            ImageLoader.loadFullImage(
                url = item.url,
                imageView = imageView
            )
            premiumTextView.visibility = View.VISIBLE
        }
    }

    private fun onItemClick(adapter: ImagePagerAdapter, position: Int, view: View) {
        // The listener is read at tap time, so a listener set after the page was built still
        // receives the position.
        adapter.itemClickListener?.onPageClick(position)
    }
}
