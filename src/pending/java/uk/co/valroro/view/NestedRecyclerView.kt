/*
 * Makes a list that sits inside another scrolling parent. Its height is capped at a share of the
 * screen. Interception first asks the parent to keep out of the gesture. onTouchEvent then hands
 * the gesture back when the drag direction and the visible edge item show the list has reached its
 * start or end.
 */
package uk.co.valroro.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ranges.atMost
import screen.percentOfScreenHeight

class NestedRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        parent?.requestDisallowInterceptTouchEvent(true)
        return super.onInterceptTouchEvent(ev)
    }

    var maxHeight = 300

    init {
        // Replaces the 300 default with 45 percent of the screen height; a value of 0 or less
        // turns the cap off in onMeasure.
        maxHeight = percentOfScreenHeight(45, 0)
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        if (maxHeight > 0) {
            val maxHeightSpac = heightSpec.let {
                val specSize = View.MeasureSpec.getSize(it)
                when (View.MeasureSpec.getMode(it)) {
                    View.MeasureSpec.EXACTLY -> View.MeasureSpec.makeMeasureSpec(
                        specSize.atMost(maxHeight),
                        View.MeasureSpec.EXACTLY
                    )
                    View.MeasureSpec.AT_MOST -> View.MeasureSpec.makeMeasureSpec(
                        specSize.atMost(maxHeight),
                        View.MeasureSpec.AT_MOST
                    )
                    // An unbounded height becomes a bound of maxHeight, so a long list stops
                    // growing there and scrolls instead.
                    View.MeasureSpec.UNSPECIFIED -> View.MeasureSpec.makeMeasureSpec(
                        maxHeight,
                        View.MeasureSpec.AT_MOST
                    )
                    else -> it
                }
            }
            super.onMeasure(widthSpec, maxHeightSpac)
        } else {
            super.onMeasure(widthSpec, heightSpec)
        }
    }

    // Lets the parent take over the gesture once the list is scrolled to its start or end.
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (e.historySize >= 2) {
            // Compares the two oldest historical Y samples of this event; a positive difference
            // means the finger moved down, toward the list's start.
            if (e.getHistoricalY(1) - e.getHistoricalY(0) > 0) {
                // The cast requires a LinearLayoutManager; any other layout manager throws here.
                if ((layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0) {
                    parent?.requestDisallowInterceptTouchEvent(false)
                } else {
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
            } else {
                // Needs an adapter to be set, or the !! throws.
                if ((layoutManager as LinearLayoutManager).findLastVisibleItemPosition() == adapter!!.itemCount - 1) {
                    parent?.requestDisallowInterceptTouchEvent(false)
                } else {
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
            }
        }
        return super.onTouchEvent(e)
    }
}
