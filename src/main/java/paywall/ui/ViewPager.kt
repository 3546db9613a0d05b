/*
 * Sets up a ViewPager2 so that neighboring pages peek in from the sides, shrinking slightly with
 * their distance from the center page.
 */
package paywall.ui

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

fun ViewPager2.configurePager() {

    offscreenPageLimit = 3

    val offset = 40.dp()
    val pageMargin = 30.dp()

    // A page at position 1 moves left by offset plus pageMargin and scales vertically to 0.95,
    // while the page at position 0 is unchanged.
    setPageTransformer { page, position ->
        page.translationX = -(offset + pageMargin) * position
        page.scaleY = 1 - abs(position) * 0.05f
    }
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
                outRect: Rect,
                position: Int,
                parent: RecyclerView
        ) {
            outRect.right = pageMargin.toInt()
            outRect.left = pageMargin.toInt()
        }
    })
}
