/*
 * Shows a swipeable full-screen viewer for images and videos passed in the launching intent.
 * setupPager reads the items, drops every type except image and video, and moves the pager to the
 * item the caller chose. The base activity then asks createFragment for each page. Video pages get
 * an ExoPlayerFragment remembered by position. selectPage, called on page changes and from
 * createFragment for the current page, loads the video chain and starts that fragment when the
 * chain arrives. Callers build the extras with createArguments.
 */
package uk.co.valroro.domain.video

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import archive.FileType
import attrs.getCustomThemeFromActivity
import app.video.player.ExoPlayerFragment
import app.video.player.ScaleMode
import app.fragment.SingleImageViewerFragment
import app.logging2.LogHub
import player.VideoPlayerBaseActivity
import app.result.applyImmersiveMode
import app.result.setStatusBarColor
import uk.co.valroro.odins.R
import app.video.VideoChainRepository

class MediaViewActivity2 : VideoPlayerBaseActivity() {

    /**
     * Holds only image and video items; every pager position indexes this list.
     */
    private var items: List<MediaItem> = ArrayList()

    private var currentItem: MediaItem? = null

    private var currentPosition: Int = 0

    /**
     * Filled by createFragment, so selectPage finds a player only for pages whose fragment already
     * exists.
     */
    private val videoFragments = mutableMapOf<Int, ExoPlayerFragment>()

    lateinit var videoRepository: VideoChainRepository

    private var currentVideoFragment: ExoPlayerFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<View>(R.id.actionbar_layout).apply {
            visibility = View.GONE
        }
        findViewById<Toolbar>(R.id.tb).apply {
            visibility = View.GONE
        }

        applyImmersiveMode()
        setupPager()
    }

    override fun onResume() {
        super.onResume()
        setStatusBarColor(d0.a_2.c(this, R.color.fixed_color_black))
    }

    override fun getLayoutId(): Int = R.layout.section_media_viewer

    override fun getTitleResId(): Int = 0

    override fun getTabTitles(): Array<CharSequence?> = emptyArray()

    override fun createFragment(position: Int): Fragment? {
        val item = items[position]

        LogHub.instance.logInfo(TAG, "Create fragment: $position ${items.size} ")

        val fragment: Fragment? = when (item.type) {
            FileType.IMAGE -> SingleImageViewerFragment.factory.create(item.url)
            FileType.VIDEO -> {
                videoFragments[position] = ExoPlayerFragment.newInstance(
                    42,
                    ScaleMode.Fit,
                    null,
                    item.id,
                    -1L,
                    false,
                    true,
                )
                videoFragments[position]
            }
            // Returns right away, skipping the current-page check below.
            FileType.AUDIO -> return null
            else -> null
        }

        // The current page may have been selected before its fragment existed, so selecting it
        // again here lets its video load now that the player is stored.
        if (currentPosition == position) {
            selectPage(position)
        }

        return fragment
    }

    private fun filterPlayable(items: ArrayList<MediaItem>): ArrayList<MediaItem> {
        val result = ArrayList<MediaItem>()
        items.forEach {
            if (it.type == FileType.IMAGE || it.type == FileType.VIDEO) {
                result.add(it)
            }
        }
        return result;
    }

    private fun setupPager() {
        // One null title per kept item.
        tabTitles = readItemsFromIntent()
        pagerAdapter.notifyDataSetChanged()
        registerPageListener()

        // The chosen item is looked up again in the filtered list, because its index there can
        // differ from the caller's position.
        val pageIndex = items.indexOf(currentItem)
        setCurrentPage(pageIndex, false)

        // Decided from the value currentPosition holds before the assignment below.
        val selectFirst = if (currentPosition == -1) {
            true
        } else {
            false
        }
        currentPosition = pageIndex

        LogHub.instance.logInfo(TAG, "Set page adapter: $pageIndex ${items.size} ")

        tabLayout = findViewById(R.id.pager_title_strip)
        tabLayout?.setSelectedTabIndicatorColor(
            this.getCustomThemeFromActivity().getColor("wall_tint")
        )

        if (selectFirst) {
            selectPage(currentPosition)
        }
    }

    private fun readItemsFromIntent(): Array<CharSequence?> {
        val extras = requireNotNull(intent.extras)
        val items = requireExtra(extras.getParcelableArrayList<MediaItem>(ITEMS_KEY), ITEMS_KEY)
        // The position extra indexes the unfiltered list, so the item is picked before filtering.
        currentItem = items[requireExtra(extras.getInt(POSITION_KEY), POSITION_KEY)]
        this.items = filterPlayable(items)

        return arrayOfNulls(this.items.size)
    }

    // Throws when the launching intent did not carry the extra under the given key
    private fun <T> requireExtra(value: T?, key: String): T =
        requireNotNull(value) { "Make sure to pass extra with key '$key'" }

    private fun registerPageListener() {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // nothing
            }

            override fun onPageSelected(position: Int) {
                LogHub.instance.logInfo(TAG, "On page selected listener: $position ")
                selectPage(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                // nothing
            }
        })
    }

    private fun selectPage(position: Int) {
        // Recorded first, because the asynchronous result below checks it before starting
        // playback.
        currentPosition = position
        currentVideoFragment = videoFragments[position]

        val item = items[position]
        LogHub.instance.logInfo(TAG, "On page selected: $position $item ${item.type}")

        if (item.type == FileType.VIDEO) {
            showProgress()
            // Captured now so that a later page change cannot send this result to another page's
            // player.
            val pageFragment = currentVideoFragment

            val disposable = videoRepository.getVideoChain(
                mediaId = item.id,
                checkForAd = item.checkForAd
            )
                .subscribeOn(bf.a_2.c())
                .observeOn(ee.a_2.a())
                .subscribe {
                    // Errors are only printed. The fragment is started only when a chain is
                    // loaded and its page is still selected.
                    it.fold(
                        { error ->
                            error.exception?.printStackTrace()
                        },
                        { result ->
                            if (currentPosition == position) {
                                pageFragment?.start(result)
                            }
                        }
                    )
                }

            disposables += disposable
        }
    }

    companion object {

        private const val ITEMS_KEY = "items"

        private const val POSITION_KEY = "position"

        private const val TAG = "MediaViewActivity"

        fun createArguments(items: List<MediaItem>, position: Int) = Bundle().apply {
            // Copied into an ArrayList because putParcelableArrayList needs one; position refers
            // to this list before filtering.
            putParcelableArrayList(ITEMS_KEY, ArrayList(items))
            putInt(POSITION_KEY, position)
        }
    }
}
