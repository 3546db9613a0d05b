/*
 * Gives the pager a height set from outside: setFixedSize stores it and requests layout, and
 * onMeasure then passes it as an exact height spec.
 */
package uk.co.valroro.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

class ViewPagerMeasure(context: Context, attrs: AttributeSet): ViewPager(context, attrs) {
    fun setFixedSize(width: Int, height: Int) {
        fixedWidth = width
        fixedHeight = height
        requestLayout()
    }
    private var fixedWidth = 0
    private var fixedHeight = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Before any setFixedSize call this is 0, so the pager measures with zero height.
        val newWidthSpec = View.MeasureSpec.makeMeasureSpec(fixedHeight, View.MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, newWidthSpec)
    }
}
