/*
 * A CoordinatorLayout that is also a nested-scrolling child, so scroll and fling events from its
 * descendants reach both its own behaviors and any outer nested-scrolling parent. The parent-side
 * callbacks are inherited, and the child-side state lives in a NestedScrollingChildHelper.
 * Pre-scroll goes outward first and reaches this layout's behaviors only when no vertical distance
 * was taken. Post-scroll runs here first and then goes outward.
 */
package uk.co.valroro.theme.widget.layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingChildHelper

class DNestedCoordinatorLayout constructor(
    context: Context?,
    attrs: AttributeSet?
) : CoordinatorLayout(context!!, attrs), NestedScrollingChild {

    /**
     * Holds the outer scrolling parent and the enabled flag. Every child-side override below reads
     * or writes it.
     */
    private var nestedHelper = NestedScrollingChildHelper(this)

    init {
        // Runs after nestedHelper is initialized, so the call reaches the helper and leaves it
        // enabled.
        isNestedScrollingEnabled = true
    }

    override fun onNestedScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int
    ) {
        // This overload has no consumed array. It forwards with a fresh two-element array whose
        // contents are discarded.
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, IntArray(2))
    }

    override fun onNestedScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int,
        consumed: IntArray
    ) {
        // This layout's behaviors go first and may record into consumed. The outer parent is then
        // sent the original distances, with no window offset.
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed)
        dispatchNestedScrollWithOffset(
            dxConsumed,
            dyConsumed,
            dxUnconsumed,
            dyUnconsumed,
            null,
            type
        )
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        // Both calls are made before the results are combined, so the outer parent is always asked
        // to start, even when super already accepts.
        val take1 = super.onStartNestedScroll(child, target, axes, type)
        val take2 = startNestedScrollWithType(axes, type)

        return take2 || take1
    }

    override fun onStopNestedScroll(target: View, type: Int) {
        super.onStopNestedScroll(target, type)
        stopNestedScrollWithType(type)
    }

    override fun onNestedFling(target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        // Each side is called whatever the other returns, and true from either one is reported.
        val take1 = super.onNestedFling(target, velocityX, velocityY, consumed)
        val take2 = dispatchNestedFling(velocityX, velocityY, consumed)

        return take2 || take1
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        val take1 = super.onNestedPreFling(target, velocityX, velocityY)
        val take2 = dispatchNestedPreFling(velocityX, velocityY)

        return take2 || take1
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        // Worked case: with dy 30, if the outer parent takes 10, consumed[1] is 10 and super is
        // skipped. If it takes 0, super gets the full 30 as type 0 (ViewCompat.TYPE_TOUCH).
        dispatchNestedPreScroll(dx, dy, consumed, null)
        if (consumed[1] == 0) super.onNestedPreScroll(target, dx, dy, consumed, 0)
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed)
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, null)
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int): Boolean {
        // As in the typed version, both sides are asked before the results are combined.
        val take1 = super.onStartNestedScroll(child, target, axes)
        val take2 = startNestedScroll(axes)

        return take2 || take1
    }

    override fun onStopNestedScroll(target: View) {
        super.onStopNestedScroll(target)
        stopNestedScroll()
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        // Same rule as the untyped version, with the caller's scroll type passed both outward and
        // to super.
        dispatchNestedPreScrollWithType(dx, dy, consumed, null, type)
        if (consumed[1] == 0) super.onNestedPreScroll(target, dx, dy, consumed, type)
    }

    /**
     * Passes dxConsumed and dyConsumed to the helper's pre-scroll as the offered distances, along
     * with the given type.
     */
    fun dispatchNestedPreScrollWithType(dxConsumed: Int, dyConsumed: Int, consumed: IntArray?, offsetInWindow: IntArray?, type: Int): Boolean {
        return nestedHelper.dispatchNestedPreScroll(dxConsumed, dyConsumed, consumed, offsetInWindow, type)
    }

    fun dispatchNestedScrollWithOffset(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?,
        type: Int
    ): Boolean {
        return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type)
    }

    fun startNestedScrollWithType(axes: Int, type: Int): Boolean {
        return nestedHelper.startNestedScroll(axes, type)
    }

    fun stopNestedScrollWithType(type: Int) {
        nestedHelper.stopNestedScroll(type)
    }

    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed)
    }

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        return nestedHelper.dispatchNestedPreFling(velocityX, velocityY)
    }

    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?): Boolean {
        // The untyped call is sent as type 0, ViewCompat.TYPE_TOUCH.
        return nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, 0)
    }

    override fun dispatchNestedScroll(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?
    ): Boolean {
        return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow)
    }

    override fun hasNestedScrollingParent(): Boolean {
        return nestedHelper.hasNestedScrollingParent()
    }

    override fun isNestedScrollingEnabled(): Boolean {
        return nestedHelper.isNestedScrollingEnabled()
    }

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        // If a superclass constructor calls this override before the field initializer has run,
        // nestedHelper is still null and the call is ignored. The init block enables the helper
        // afterwards.
        @Suppress("SENSELESS_COMPARISON")
        if (nestedHelper == null) return
        nestedHelper.isNestedScrollingEnabled = enabled
    }

    override fun startNestedScroll(axes: Int): Boolean {
        return nestedHelper.startNestedScroll(axes)
    }

    override fun stopNestedScroll() {
        nestedHelper.stopNestedScroll()
    }
}
