/*
 * Collects the views of one flow-layout row. It sums their widths plus spacing and keeps the
 * tallest height, so canFit can decide whether another view still fits.
 */
package app.flowlayout

import android.view.View
import uk.co.valroro.view.flowLayout.MaxLinesFlowLayout

class FlowLine(private val maxWidth: Int) {
    var lineWidth = 0
    var lineHeight = 0
    var topMargin = 0
    var bottomMargin = 0
    val children = ArrayList<View>()

    fun insertChild(index: Int, child: View) {
        // Children must carry MaxLinesFlowLayout.LayoutParams, or this cast throws.
        val lp = child.layoutParams as MaxLinesFlowLayout.LayoutParams
        children.add(index, child)
        lineWidth += lp.childWidth + lp.horizontalSpacing
        lineHeight = maxOf(lineHeight, lp.childHeight + lp.verticalSpacing)
    }

    fun canFit(view: View): Boolean {
        val lp = view.layoutParams as MaxLinesFlowLayout.LayoutParams
        // Example: with maxWidth 300 and lineWidth 250, a child 40 wide with spacing 10 gives
        // exactly 300, which still fits.
        return lineWidth + lp.childWidth + lp.horizontalSpacing <= maxWidth
    }

    fun addChild(child: View) {
        insertChild(children.size, child)
    }
}
