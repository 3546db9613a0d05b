/*
 * A frame layout that shows sticker packs as ViewPager pages with one custom tab per pack, driven
 * by a StickerController. bind detaches any earlier controller, then observes page data and the
 * loading flag. Page data fills the adapter and tabs once, and afterwards it only moves the
 * selection. Page changes are reported back to the controller.
 */
package app.sticker

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.annotation.LayoutRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import app.glide.ImageLoader
import app.lifecycle.ViewModelView
import app.ui3.setGone
import app.sticker.StickerController
import com.google.android.material.tabs.TabLayout as d_2
import uk.co.valroro.odins.R.id as ViewIds
import uk.co.valroro.odins.R
import uk.co.valroro.view.FontAwareTabLayout

class StickerPageListView @JvmOverloads constructor(context: Context,
                                                    attributeSet: AttributeSet? = null,
                                                    defStyleAttr: Int = 0)
    : FrameLayout(context, attributeSet, defStyleAttr), ViewModelView<StickerController> {

    /**
     * Must be declared above init, since Kotlin runs initializers in order and init already uses
     * this cache and the adapter.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    private val pagerAdapter = StickerPagerAdapter()

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_sticker_page_list, this, true)
        (findViewCached(ViewIds.sticker_page_list_pager) as ViewPager).adapter = pagerAdapter
        (findViewCached(ViewIds.sticker_page_list_pager) as ViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Fires for swipes, for tab taps linked through setupWithViewPager, and for
                // selection changes made by setStickerPack.
                vm?.selectPage(position)
                "POSITION: $position"
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        (findViewCached(ViewIds.sticker_page_list_tabs) as FontAwareTabLayout)
            .setupWithViewPager(findViewCached(ViewIds.sticker_page_list_pager) as ViewPager)
    }

    private val stickerPackObserver = Observer<StickerPageUiData> { pack ->
        pack?.let {
            setStickerPack(it)
        }
    }

    private val progressObserver = Observer<Boolean> {
        updateProgress(it)
    }

    /**
     * The bar's gone state is set only when isVisible is false; null counts the same as true.
     */
    fun updateProgress(isVisible: Boolean?) {
        (findViewCached(ViewIds.sticker_pager_progress_bar) as ProgressBar).setGone(isVisible == false)
    }

    private var viewModel: StickerController? = null
    override fun unsubscribe() {
        // Removes the observers from the current controller before dropping it, so its LiveData
        // stops delivering to this view.
        vm?.stickerPageData()?.removeObserver(stickerPackObserver)
        vm?.loading()?.removeObserver(progressObserver)
        vm = null
    }

    private fun findViewCached(id: Int): View? {
        // Only views that are found get cached, so a missing id is looked up again on every call.
        return viewCache[id] ?: run {
            findViewById<View?>(id)?.also {
                viewCache[id] = it
            }
        }
    }

    private fun setStickerPack(pack: StickerPageUiData?) {
        pack?.urls?.also { urls ->
            if (!populated) {
                pagerAdapter.setData(urls)
                (findViewCached(ViewIds.sticker_page_list_tabs) as FontAwareTabLayout).run {
                    StickerTabBinder(this, R.layout.stickers_pager_tab).apply {
                        // Each tab icon is loaded from its pack's icon URL, and the indicator is
                        // shown only when the pack has one.
                        populateTabs(urls) { tabView, stickerPack ->
                            val icon = tabView.findViewById<ImageView>(ViewIds.tab_icon)
                            ImageLoader.load(icon, stickerPack.iconUrl())
                            tabView.findViewById<ImageView>(ViewIds.tab_indicator).setVisibility(if (stickerPack.hasIndicator()) View.VISIBLE else View.GONE)
                        }
                    }
                }

                populated = true
            }
            // Set once the adapter holds the pages, as the pager ignores a page it does not have.
            (findViewCached(ViewIds.sticker_page_list_pager) as ViewPager).setCurrentItem(pack.selectedPack)
        }
    }

    private var populated = false

    override var vm: StickerController?
        get() = viewModel
        set(value) {
            viewModel = value
        }

    override fun bind(lifecycleOwner: LifecycleOwner, vm: StickerController) {
        this.unsubscribe()
        this.vm = vm
        // The adapter needs the owner before it builds any page, because instantiateItem binds
        // each page with it.
        pagerAdapter.setLifecycleOwner(lifecycleOwner)
        vm.stickerPageData().observe(lifecycleOwner, stickerPackObserver)
        vm.loading().observe(lifecycleOwner, progressObserver)
    }

    class StickerTabBinder(private val tabLayout: d_2,
                           @LayoutRes private val tabLayoutResId: Int) {

        /**
         * Replaces all tabs. For each item it inflates the layout without a parent, tags it with
         * its index (sticker_page_0, sticker_page_1 and so on), and lets populateTab fill it
         * before adding it.
         */
        fun <T> populateTabs(tabData: List<T>, populateTab: (View, T) -> Unit) {
            tabLayout.removeAllTabs()
            tabData.withIndex().forEach { (i, item) ->
                val tab = LayoutInflater.from(tabLayout.context).inflate(tabLayoutResId, null)
                tab.tag = "sticker_page_$i"
                populateTab(tab, item)
                tabLayout.addTab(tabLayout.newTab().setCustomView(tab))
            }
        }
    }
}
