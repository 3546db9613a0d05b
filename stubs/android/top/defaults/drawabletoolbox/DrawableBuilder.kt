/*
 * Stand-in for DrawableToolbox's DrawableBuilder (top.defaults:drawabletoolbox, which no reachable
 * registry serves): only the members the paywall's SegmentedViewGroup calls, building a plain
 * GradientDrawable from the chosen fill, stroke and corner radii.
 */
package top.defaults.drawabletoolbox

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

/**
 * Collects the shape, fill, stroke and per-corner radii, and build() turns them into a
 * GradientDrawable. The stroke width is the system display density cut to a whole pixel count, at
 * least 1 (2.75 gives 2), in color 0 when strokeColor is unset.
 */
class DrawableBuilder {
    private var shape = GradientDrawable.RECTANGLE
    private var solidColor: Int? = null
    private var strokeColor: Int? = null
    private var stroke = false
    private var topLeft = 0
    private var topRight = 0
    private var bottomRight = 0
    private var bottomLeft = 0

    fun rectangle() = apply { shape = GradientDrawable.RECTANGLE }

    fun solidColor(color: Int) = apply { solidColor = color }

    fun withStroke() = apply { stroke = true }

    fun strokeColor(color: Int) = apply { strokeColor = color }

    fun cornerRadius(radius: Int) = apply {
        topLeft = radius
        topRight = radius
        bottomRight = radius
        bottomLeft = radius
    }

    fun topLeftCorner(radius: Int) = apply { topLeft = radius }

    fun topRightCorner(radius: Int) = apply { topRight = radius }

    fun bottomRightCorner(radius: Int) = apply { bottomRight = radius }

    fun bottomLeftCorner(radius: Int) = apply { bottomLeft = radius }

    fun build(): Drawable = GradientDrawable().apply {
        shape = this@DrawableBuilder.shape
        cornerRadii = floatArrayOf(
            topLeft.toFloat(), topLeft.toFloat(), topRight.toFloat(), topRight.toFloat(),
            bottomRight.toFloat(), bottomRight.toFloat(), bottomLeft.toFloat(), bottomLeft.toFloat()
        )
        solidColor?.let { setColor(it) }
        if (stroke) {
            setStroke(Resources.getSystem().displayMetrics.density.toInt().coerceAtLeast(1), strokeColor ?: 0)
        }
    }
}
