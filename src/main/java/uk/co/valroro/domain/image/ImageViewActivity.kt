/*
 * Full-screen image viewer with two modes chosen by the launch extras: a single image from
 * ImageVersions2 loaded into gifImage, or a swipeable pager of URLs opened at a start index. In
 * pager mode, the arrows step one page at a time, clamped to the adapter's range. They are shown
 * only where a neighbouring page exists, based on currentPosition, which onPageSelected keeps in
 * sync. The pager adapter reports each TouchImageView through onImageReady; zooming in hides the
 * close button and arrows, and returning near 1x shows them again. createVersionsArgs and
 * createArgs build the bundles for the two modes.
 */
package uk.co.valroro.domain.image

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import collections.CollectionUtil
import com.ortiz.touchview.TouchImageView
import app.glide.ImageLoader
import app.imageviewer.BaseImageActivity
import app.imageviewer.ImagePagerAdapter
import app.imageviewer.ImageReadyListener
import app.ui.applyImmersiveMode
import app.ui.setStatusBarColor
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.image.DAppCompatImageView

class ImageViewActivity : BaseImageActivity(), ImageReadyListener {
    private lateinit var leftArrow: View
    private var loadingProgress: RelativeLayout? = null
    private lateinit var rightArrow: View
    private lateinit var gifImage: ImageView
    private lateinit var imagePager: ViewPager
    private lateinit var imageListContainer: View
    private lateinit var closeButton: DAppCompatImageView

    private var adapter: ImagePagerAdapter? = null
    private var imageVersions: ImageVersions2? = null
    private var urls: ArrayList<String>? = null

    private var currentPosition: Int = 0
    private var startIndex: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarColor(this, ContextCompat.getColor(this, R.color.fixed_color_black))
        applyImmersiveMode()
        setContentView(R.layout.activity_image_viewer)

        adapter = ImagePagerAdapter(this, this)

        // Throws IllegalStateException when the activity is started without extras.
        val args = requireNotNull(intent.extras)
        imageVersions = args.getParcelable("imageVersions2")
        urls = args.getStringArrayList("url")
        // Falls back to the first page when no index was supplied.
        startIndex = args.getInt("index", 0)

        closeButton = findViewById(R.id.close_button)
        closeButton.visibility = View.VISIBLE
        closeButton.setOnClickListener { onBackPressed() }

        gifImage = findViewById(R.id.gif_image)
        imagePager = findViewById(R.id.image_pager)
        imageListContainer = findViewById(R.id.image_pager_container_wrap)
        loadingProgress = findViewById(R.id.image_loading_progressbar)
        leftArrow = findViewById(R.id.content_image_container_left_arrow)
        rightArrow = findViewById(R.id.content_image_container_right_arrow)
        leftArrow.visibility = View.GONE
        rightArrow.visibility = View.GONE

        imagePager.adapter = adapter
        imagePager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) = Unit
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit
            override fun onPageSelected(position: Int) {
                currentPosition = position
                updateArrowVisibility()
            }
        })

        leftArrow.setOnClickListener {
            // Clamped at the first page: from item 0 this gives max(0, -1) = 0, so nothing moves.
            imagePager.currentItem = 0.coerceAtLeast(imagePager.currentItem - 1)
        }

        rightArrow.setOnClickListener {
            // Clamped at the last page: with 3 images at item 2, min(2, 3) = 2.
            imagePager.currentItem = (adapter!!.count - 1).coerceAtMost(imagePager.currentItem + 1)
        }

        // Uses containsKey, not a null check, so a bundle from createVersionsArgs(null) still
        // chooses the single-image mode; loadGifImage then finds no URL and loads nothing.
        if (args.containsKey("imageVersions2")) {
            imageListContainer.visibility = View.GONE
            loadGifImage()
        } else {
            gifImage.visibility = View.GONE
            showImagePager()
        }
    }

    private fun loadGifImage() {
        loadingProgress?.setVisibility(View.INVISIBLE)
        // If the versions, their image list or the element chosen by elementOrNull is null,
        // imageUrl is null and the view stays empty.
        val imageUrl = imageVersions?.images?.let { CollectionUtil.elementOrNull(it) }?.baseUrl
        if (imageUrl != null) {
            ImageLoader.load(gifImage, imageUrl)
        }
    }

    /**
     * Hands the URLs to the adapter before setting the start page.
     */
    private fun showImagePager() {
        imageListContainer.visibility = View.VISIBLE
        loadingProgress?.setVisibility(View.INVISIBLE)
        adapter?.setImages(false, urls!!)
        imagePager.currentItem = startIndex
        updateArrowVisibility()
        adapter?.notifyDataSetChanged()
    }

    private fun hideArrows() {
        leftArrow.visibility = View.INVISIBLE
        rightArrow.visibility = View.INVISIBLE
    }

    /**
     * INVISIBLE keeps the arrows' layout space. With 3 URLs: position 0 hides left and shows
     * right, position 1 shows both, position 2 shows left and hides right. A single URL hides
     * both.
     */
    private fun updateArrowVisibility() {
        if (currentPosition > 0) {
            leftArrow.visibility = View.VISIBLE
        } else {
            leftArrow.visibility = View.INVISIBLE
        }

        if (currentPosition < urls!!.size - 1) {
            rightArrow.visibility = View.VISIBLE
        } else {
            rightArrow.visibility = View.INVISIBLE
        }
    }

    override fun onImageReady(move: TouchImageView) {
        val currentZoom = move.getCurrentZoom()
        // Zoom below 1.02 counts as unzoomed. At 1.0 the close button and the arrows come back; at
        // 1.5 they are hidden so they don't cover the image.
        if (currentZoom < 1.02F) {
            closeButton.visibility = View.VISIBLE
            updateArrowVisibility()
        } else {
            closeButton.visibility = View.GONE
            hideArrows()
        }
    }


    companion object {
        /**
         * The key is stored even when versions is null, which still selects the single-image mode
         * in onCreate.
         */
        fun createVersionsArgs(versions: ImageVersions2?) = Bundle().apply {
            putParcelable("imageVersions2", versions)
        }
        
        /**
         * "url" and "index" are read in onCreate; the presence of "imageVersions2" is what decides
         * between modes, and this bundle omits it.
         */
        fun createArgs(urls: ArrayList<String>, startIndex: Int, showClose: Boolean?) =
            Bundle().apply {
                putStringArrayList("url", urls)
                putInt("index", startIndex)
                putBoolean("SHOW_CLOSE_BUTTON", showClose!!)
            }
    }
}
