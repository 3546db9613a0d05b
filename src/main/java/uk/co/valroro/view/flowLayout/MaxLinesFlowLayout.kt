/*
 * onMeasure measures every child at its natural size, packs them into FlowLine rows no wider than
 * the available width and keeps those rows in lines. It then hides rows past maxLines, publishes
 * whether any were hidden and sizes the view to the rows shown. onLayout walks the rows from the
 * last measure, placing children left to right with the spacing stored in their LayoutParams, so
 * it relies on measure having run first.
 */
package uk.co.valroro.view.flowLayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import app.flowlayout.FlowLine

/**
 * Lays its children out in rows (FlowLine), wrapping to a new row when one is full. With maxLines
 * above zero only that many rows show; hasMoreLines tells whether rows were left out (-1 shows
 * them all).
 */
class MaxLinesFlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Changing it requests a layout, so onMeasure reruns with the new limit; zero or below shows
     * every row.
     */
    var maxLines: Int = -1
        set(value) {
            field = value
            requestLayout()
        }

    val hasMoreLines = MutableLiveData(false)

    private val lines = mutableListOf<FlowLine>()

    /**
     * A child's measured size and the spacing after it, filled in by onMeasure.
     */
    class LayoutParams(width: Int, height: Int) : ViewGroup.LayoutParams(width, height) {
        var childWidth = 0
        var childHeight = 0
        var horizontalSpacing = 0
        var verticalSpacing = 0
    }

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: ViewGroup.LayoutParams?): ViewGroup.LayoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    /**
     * Only this class passes, so ViewGroup replaces other params through generateLayoutParams, and
     * the casts in onMeasure and onLayout rely on that. All three generators ignore what they are
     * given and use WRAP_CONTENT.
     */
    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean = p is LayoutParams

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // With no width limit, one row takes every child; otherwise the row width is the spec's
        // size less the horizontal padding.
        val maxWidth = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else widthSize - paddingLeft - paddingRight
        // Four dp in pixels, truncated: at density 2.75 that is 11.
        val spacing = (4 * resources.displayMetrics.density).toInt()
        lines.clear()
        var line = FlowLine(maxWidth)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            (child.layoutParams as LayoutParams).apply {
                childWidth = child.measuredWidth
                childHeight = child.measuredHeight
                horizontalSpacing = spacing
                verticalSpacing = spacing
            }
            // A row always takes its first child, so a child wider than maxWidth gets a row of its
            // own instead of leaving an empty row.
            if (line.children.isNotEmpty() && !line.canFit(child)) {
                lines.add(line)
                line = FlowLine(maxWidth)
            }
            line.addChild(child)
        }
        if (line.children.isNotEmpty()) lines.add(line)
        // For example, five rows with maxLines 3 give more = true, show three rows and set the
        // last two rows' children to GONE.
        val more = maxLines > 0 && lines.size > maxLines
        // Only a change is posted, since setValue notifies observers even when the value is
        // unchanged; onMeasure runs on the main thread as setValue requires.
        if (hasMoreLines.value != more) hasMoreLines.value = more
        val shown = if (more) lines.take(maxLines) else lines
        lines.drop(shown.size).forEach { hidden -> hidden.children.forEach { it.visibility = View.GONE } }
        shown.forEach { it.children.forEach { child -> child.visibility = View.VISIBLE } }
        val height = shown.sumOf { it.lineHeight } + paddingTop + paddingBottom
        val width = (shown.maxOfOrNull { it.lineWidth } ?: 0) + paddingLeft + paddingRight
        // resolveSize keeps each wanted size within the parent's spec: the full size under
        // UNSPECIFIED, capped under AT_MOST and replaced under EXACTLY.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var top = paddingTop
        for (line in lines) {
            var left = paddingLeft
            for (child in line.children) {
                val lp = child.layoutParams as LayoutParams
                child.layout(left, top, left + lp.childWidth, top + lp.childHeight)
                left += lp.childWidth + lp.horizontalSpacing
            }
            top += line.lineHeight
        }
    }
}
