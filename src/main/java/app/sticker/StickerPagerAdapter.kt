/*
 * Pager adapter that makes one StickerPageView per sticker pack, keyed by position. It binds each
 * page when it is created, and releases and unsubscribes it when it is destroyed. setData replaces
 * all packs, and because every page reports POSITION_NONE, the pager then destroys and recreates
 * its pages.
 */
package app.sticker

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import stickers.StickerPageView
import stickers.StickerPack
import androidx.viewpager.widget.PagerAdapter as a_2

class StickerPagerAdapter : a_2() {

    private val stickerPacks = linkedMapOf<Int, StickerPack>()
    private var lifecycleOwner: LifecycleOwner? = null
    private val activeViews = linkedMapOf<Int, StickerPageView>()

    override fun getCount(): Int = stickerPacks.size

    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view === any
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val context = container.context
        val pageView = StickerPageView(context)
        pageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        activeViews[position] = pageView
        container.addView(pageView)
        // setLifecycleOwner must run before the pager builds a page, and the position must be
        // within the loaded packs, or the non-null assertions throw.
        pageView.bind(lifecycleOwner!!, stickerPacks[position]!!)
        return pageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val view = obj as StickerPageView
        view.release()
        view.unsubscribe()
        activeViews.remove(position)
        container.removeView(view)
    }

    override fun getItemPosition(obj: Any): Int {
        // POSITION_NONE: pages are always recreated
        return a_2.POSITION_NONE
    }

    fun setLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner
    }

    fun reset() {
        // Only unsubscribes the live pages; removing them from the container is left to
        // destroyItem.
        activeViews.forEach {
            it.value.unsubscribe()
        }
        stickerPacks.clear()
    }

    fun setData(data: List<StickerPack>) {
        reset()
        data.forEachIndexed { i, it ->
            stickerPacks[i] = it
        }
        notifyDataSetChanged()
    }
}
