/*
 * Makes the image view square: after normal measuring, height is set to the measured width, so the
 * parent's height spec has no effect.
 */
package uk.co.valroro.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class DSquareImageView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		val width = measuredWidth
		setMeasuredDimension(width, width)
	}
}
