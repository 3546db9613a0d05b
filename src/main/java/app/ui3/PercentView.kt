/*
 * View whose measured width is a percentage of the width it would otherwise take, while its height
 * is measured normally; setPercent stores the value and asks for a new layout.
 */
package app.ui3

import android.content.Context
import android.util.AttributeSet
import android.view.View

open class PercentView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private var percent: Int = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var calculatedWidthMeasureSpec = widthMeasureSpec               //Sets width based on percent parameter
        val desiredWidth = View.getDefaultSize(suggestedMinimumWidth, calculatedWidthMeasureSpec)

        val this_pos = percent.let { it }

        // Result is a raw pixel width, not a MeasureSpec: percent 25 with desiredWidth 400 gives
        // 100, and the initial percent of 0 gives zero width.
        calculatedWidthMeasureSpec = (this_pos * desiredWidth) / 100

        val calculatedHeightMeasureSpec = View.getDefaultSize(
            suggestedMinimumHeight,
            heightMeasureSpec
        )    //Sets height based on height Parameter

        setMeasuredDimension(calculatedWidthMeasureSpec, calculatedHeightMeasureSpec)
    }
    
    fun setPercent(percent: Int) {
        this.percent = percent
        // Remeasures so that the new percent takes effect.
        requestLayout()
    }
}
