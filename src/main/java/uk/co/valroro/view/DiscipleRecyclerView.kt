/*
 * Reports each adapter position that comes into view through listener.onPositionChanged, once,
 * until it leaves the visible range or clearVisibleItems empties the record. Checks run on scroll
 * and from scheduleVisibleItemsCheck, and they share visiblePositions. Touch interception also
 * watches for a rightward drag while the first item is visible to call onReset, and can take every
 * gesture when interceptTouchEvent is set. Only LinearLayoutManager lists are tracked.
 */
package uk.co.valroro.view

import android.content.Context
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui3.ChangeListener

open class DiscipleRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    /**
     * Positions already reported; once they leave the range they are dropped, so they are reported
     * again on return.
     */
    val visiblePositions = mutableListOf<Int>()

    var listener: ChangeListener? = null

    var interceptTouchEvent = false

    private var downX = 0f
    private var moveX = 0f

    private fun notifyVisibleItems() {
        val firstVisible: Int
        val lastVisible: Int
        when (val layoutManager: LinearLayoutManager? = layoutManager as? LinearLayoutManager) {
            is LinearLayoutManager -> {
                firstVisible = layoutManager.findFirstVisibleItemPosition()
                lastVisible = layoutManager.findLastVisibleItemPosition()
            }
            else -> return
        }

        // Example: with {3,4,5} recorded and a range of 4..7, 3 is removed and 6 and 7 are added
        // and reported; an empty list yields -1, which the index >= 0 check skips.
        val visibleRange = (firstVisible..lastVisible)
        // Remove old indices:
        visiblePositions.removeAll(OutOfRangeFilter(visibleRange))

        visibleRange.forEach { index ->
            if (index >= 0 && !visiblePositions.contains(index)) {
                visiblePositions.add(index)
                listener?.onPositionChanged(index)
            }
        }
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        notifyVisibleItems()
    }

    /**
     * A child that throws while drawing is logged and treated as not needing another draw, so the
     * rest of the list still draws.
     */
    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        return try {
            super.drawChild(canvas, child, drawingTime)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        when (e?.action) {
            MotionEvent.ACTION_DOWN -> { downX = e.x; moveX = e.x }
            MotionEvent.ACTION_MOVE -> moveX = e.x
        }

        // A rightward movement of more than 50 raw pixels from the recorded down point triggers
        // onReset, but only when position 0 is the first visible item.
        if (moveX - downX > 50) {
                val lm = layoutManager
                if (lm is LinearLayoutManager &&
                    lm.findFirstVisibleItemPosition() == 0) {
                    listener?.onReset()
                }
            downX = 0f
            moveX = 0f

        }
        when {
            // Returning true takes the gesture away from the children for as long as the flag is
            // set.
            interceptTouchEvent -> return true
            else -> return super.onInterceptTouchEvent(e)
        }
    }

    fun clearVisibleItems() {
        visiblePositions.clear()
    }

    /**
     * Each call posts a new check to the main thread 500 ms later; repeated calls are not merged.
     */
    fun scheduleVisibleItemsCheck() {
        // Re-check the visible items after a short delay
        Handler(Looper.getMainLooper()).postDelayed({
            notifyVisibleItems()
        }, 500)
    }
}
