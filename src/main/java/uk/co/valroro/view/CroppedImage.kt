/*
 * Scales a drawable to cover the view, centres it horizontally and aligns it vertically according
 * to verticalCropMode. applyCropMatrix builds a fresh matrix from the measured size each time.
 * onLayout, onSizeChanged and setFrame all call it, so a mode change shows only after the next
 * layout.
 */
package uk.co.valroro.view

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

class CroppedImage(
	context: Context, attrs: AttributeSet?, defStyle: Int
) : AppCompatImageView(context, attrs, defStyle) {
	constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)


    /**
     * Takes the companion constants; any value other than CROP_BOTTOM or CROP_CENTER, CROP_TOP
     * included, gives dy 0 and keeps the top edge.
     */
    var verticalCropMode = CROP_BOTTOM
	init {
		scaleType = ImageView.ScaleType.MATRIX
		scaleType = ImageView.ScaleType.MATRIX
	}

	private fun applyCropMatrix() {
		val drawable = drawable ?: return

		val imageMatrix = Matrix()
		imageMatrix.reset()

		// Measured sizes are used so the matrix can be built before the frame is set.
		val viewWidth = this.measuredWidth.toFloat()
		val viewHeight = this.measuredHeight.toFloat()
		val baseWidth = drawable.intrinsicWidth.toFloat()
		val baseHeight = drawable.intrinsicHeight.toFloat()

		if (viewWidth <= 0f || baseWidth <= 0f) return

		val viewRatio = viewWidth / viewHeight
		val baseRatio = baseWidth / baseHeight
		// Example: a 300x100 view (ratio 3) and a 200x200 drawable (ratio 1) give scale 1.5 and a
		// 300x300 image, so dx is 0; CROP_BOTTOM gives dy -200 and CROP_CENTER gives -100.
		val scale = if (viewRatio > baseRatio) viewWidth / baseWidth else viewHeight / baseHeight

		val scaledWidth = baseWidth * scale
		val scaledHeight = baseHeight * scale
		val dx = -(scaledWidth - viewWidth) / 2f

		val dy = when (verticalCropMode) {
			CROP_BOTTOM -> -(scaledHeight - viewHeight)
			CROP_CENTER -> -(scaledHeight - viewHeight) / 2f
			else -> 0f
		}

		imageMatrix.setScale(scale, scale)
		imageMatrix.postTranslate(dx, dy)

		setImageMatrix(imageMatrix)
	}

	override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
		super.onLayout(changed, left, top, right, bottom)
		applyCropMatrix()
	}

	override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		super.onSizeChanged(w, h, oldw, oldh)
		applyCropMatrix()
	}

	override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {

		applyCropMatrix()
		return super.setFrame(l, t, r, b)
	}


	companion object {
		/**
		 * Crop the content to top
		 */
		const val CROP_TOP = 2

		/**
		 * Crop the content to center
		 */
		const val CROP_CENTER = 1

		/**
		 * Crop the content to bottom
		 */
		const val CROP_BOTTOM = 0
	}
}
