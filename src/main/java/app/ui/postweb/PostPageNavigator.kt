/*
 * Moves the reader forward one step. It scrolls a post's vertical list to its next item, or pages
 * the ViewPager2 to the next post when the list is already at its last item.
 */
package app.ui.postweb

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

class PostPageNavigator(
    private val viewPager: ViewPager2,
    private val layoutManager: LinearLayoutManager,
    private val listAdapter: ListAdapter<*, RecyclerView.ViewHolder>
) {

    /**
     * For example, with 4 items and first visible index 3, 3 >= 3 is true; with an empty list both
     * sides are -1, so that also counts as last.
     */
    private val isAtLastItem: Boolean get() = layoutManager.findFirstVisibleItemPosition() >= listAdapter.itemCount - 1

    fun advance() {

        if (isAtLastItem)
            pageToNextPost()
        else
            scrollToNextItem()
    }

    private fun pageToNextPost() {

        viewPager.setCurrentItem(viewPager.currentItem + 1, true)
    }

    private fun scrollToNextItem() {

        // Targets the item after the first visible one and smooth-scrolls the list to it.
        val nextItemIndex = layoutManager.findFirstVisibleItemPosition() + 1

        LinearSmoothScroller(viewPager.context).apply {

            targetPosition = nextItemIndex
            this@PostPageNavigator.layoutManager.startSmoothScroll(this)
        }
    }
}
