package app.player

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * [DividerItemDecoration] is a [RecyclerView.ItemDecoration] that can be used as a divider
 * between items of a [LinearLayoutManager]. It supports both [HORIZONTAL] and
 * [VERTICAL] orientations.
 */
class DividerItemDecoration : RecyclerView.ItemDecoration {
	private val divider: Drawable?
	private var orientation = 0
	// when set, no divider is drawn below the last item of a vertical list
	private val skipLastDivider: Boolean


	constructor(
		context: Context,
		orientation: Int,
		drawableRes: Int,
		skipLastDivider: Boolean
	) : this(
		orientation,
		ContextDrawableLoader.loadDrawable(context, drawableRes),
		skipLastDivider
	)

	constructor(
		orientation: Int,
		divider: Drawable?,
		skipLastDivider: Boolean
	) {
		this.divider = divider
		this.skipLastDivider = skipLastDivider
		setOrientation(orientation)
	}


	/**
	 * Reserves space below each item for vertical lists, or to the right for horizontal lists;
	 * nothing when no drawable loaded.
	 */
	override fun d(outRect: Rect, position: Int, parent: RecyclerView) {
		divider?.let {
			when (orientation) {
				VERTICAL -> {
					outRect.set(0, 0, 0, it.intrinsicHeight)
				}
				else -> { // Horizontal divider
					outRect.set(0, 0, it.intrinsicWidth, 0)
				}
			}
		}
	}

	override fun f(c: Canvas, parent: RecyclerView) {
		if (orientation == VERTICAL) {
			drawVertical(c, parent)
		} else {
			drawHorizontal(c, parent)
		}
	}

	/**
	 * Sets the orientation for this divider.
	 *
	 * @param orientation [HORIZONTAL] or [VERTICAL]
	 */
	fun setOrientation(orientation: Int) {
		// Any other value throws IllegalArgumentException, also from the constructor.
		require(orientation == HORIZONTAL || orientation == VERTICAL) { "invalid orientation" }
		this.orientation = orientation
	}

	fun shouldSkipLastDivider() = skipLastDivider

	fun getDivider() = divider

	// region Horizontal decorator
	private fun drawHorizontal(canvas: Canvas, parent: RecyclerView) {
		getDivider()?.run {
			val top: Int = parent.paddingTop
			val bottom: Int = parent.height - parent.paddingBottom
			val childCount: Int = parent.childCount
			for (i in 0 until childCount) {
				val child = parent.getChildAt(i)
				val params = child.layoutParams as RecyclerView.LayoutParams
				// Each line starts right after the child's right margin and spans the parent
				// height minus padding.
				val left: Int = child.right + params.rightMargin
				val right: Int = left + intrinsicWidth
				// draw a vertical line
				setBounds(left, top, right, bottom)
				draw(canvas)
			}
		}
	}
	// endregion

	// region Vertical decorator
	private fun drawVertical(canvas: Canvas, parent: RecyclerView) {
		getDivider()?.run {
			val left: Int = parent.paddingLeft
			val right: Int = parent.width - parent.paddingRight
			val childCount: Int = parent.childCount
			// Skipping the last drawn child; with no children the range is empty, so nothing is
			// drawn.
			val maxChildCount = if(shouldSkipLastDivider()) childCount - 1 else childCount
			for (i in 0 until maxChildCount) {
				val child = parent.getChildAt(i)
				val params: RecyclerView.LayoutParams = child.layoutParams as RecyclerView.LayoutParams
				// Each line starts right after the child's bottom margin and spans the width minus
				// padding.
				val top: Int = child.bottom + params.bottomMargin
				val bottom: Int = top + intrinsicHeight
				// draw a horizontal line
				setBounds(left, top, right, bottom)
				draw(canvas)
			}
		}
	}
	// endregion

	companion object {
		const val HORIZONTAL = LinearLayoutManager.HORIZONTAL
		const val VERTICAL = LinearLayoutManager.VERTICAL
	}
}
