/*
 * Decides after each scroll whether the end of the list is reached, and reports either the end or
 * a remaining count. It then reports the visible positions. Nothing is reported while isLoading is
 * true.
 */
package app.lifecycle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calculates last visible item and calls [onItemsRemaining] to notify of remaining items
 * in list and [onReachedEnd] when the last item is visible on screen
 */
open class EndlessScrollListener(private val layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {

    var isLoading = false

    open fun onItemsRemaining(itemsRemaining: Int) {
    }

    open fun onReachedEnd() {
    }

    open fun onVisibleRange(firstIndex: Int, totalItemCount: Int) {
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (isLoading) {
            return
        }

        val totalItemCount = layoutManager.itemCount
        val firstVisibleItem = layoutManager.childCount
        // Sums the attached child count and the first visible position. For example, 5 children
        // from position 15 give 20: with 20 items that counts as the end, and with 30 items it
        // reports 10 remaining.
        val lastVisibleItemPosition = firstVisibleItem + layoutManager.findFirstVisibleItemPosition()

        if (lastVisibleItemPosition >= totalItemCount) {
            onReachedEnd()
        } else {
            val itemsRemaining = totalItemCount - lastVisibleItemPosition
            onItemsRemaining(itemsRemaining)
        }

        val layoutManager = recyclerView.layoutManager
        if (layoutManager != null && layoutManager is LinearLayoutManager) {
            onVisibleRange(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition())

        }
    }
}
