/*
 * A DMaterialCardView whose measured height is always set equal to its measured width.
 */
package uk.co.valroro.theme.widget.layout

import android.content.Context
import android.util.AttributeSet

@Suppress("unused")
class DSquareMaterialCardView constructor(
    context: Context,
    attrs: AttributeSet?
) : DMaterialCardView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // A measured width of 300 gives 300 by 300, whatever height spec the parent passed.
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
