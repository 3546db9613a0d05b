/*
 * Scales a drawable so it covers the view's padded area, then uses two fractions to choose which
 * part of the overflow stays visible. setPercents only stores the fractions. The crop matrix is
 * rebuilt in setFrame and onSizeChanged, so new percents show only at the next frame or size
 * change.
 */
package uk.co.valroro.view

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

class CropImageView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {
    internal var mWidthPercent = 0f
    internal var mHeightPercent = 0f

    init {
        applyScaleType()
    }

    private fun applyScaleType() {
        scaleType = ImageView.ScaleType.MATRIX
    }

    private fun updateCropMatrix() {
        val drawable = drawable
        val matrix = imageMatrix

        val viewWidth = width - paddingLeft - paddingRight
        val viewHeight = height - paddingTop - paddingBottom
        val drawableWidth = drawable?.intrinsicWidth ?: 0
        val drawableHeight = drawable?.intrinsicHeight ?: 0

        val xOffset: Float
        val yOffset: Float

        // Cross-multiplying compares the two aspect ratios without dividing; the side that
        // overflows less fills the view. Example: drawable 400x200, view 100x100: 40000 > 20000,
        // so scale = 100/200 = 0.5.
        val scale = if (drawableWidth * viewHeight > viewWidth * drawableHeight) {
            //Image is 'wider' than view
            viewHeight.toFloat() / drawableHeight.toFloat()
        } else {
            //Image is 'longer' than view
            viewWidth.toFloat() / drawableWidth.toFloat()
        }

        // Part of the drawable that fits into the view at this scale
        val visibleWidth = viewWidth / scale
        val visibleHeight = viewHeight / scale
        // 0 keeps the left or top edge and 1 keeps the right or bottom edge; in the example,
        // visibleWidth is 200, so mWidthPercent 0.5 gives xOffset 0.5 * (400 - 200) = 100.
        xOffset = mWidthPercent * (drawableWidth - visibleWidth)
        yOffset = mHeightPercent * (drawableHeight - visibleHeight)

        val sourceRect = RectF(xOffset, yOffset, visibleWidth + xOffset, visibleHeight + yOffset)
        val destRect =  RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())

        // FILL maps the chosen drawable region exactly onto the padded view rectangle.
        matrix.setRectToRect(sourceRect, destRect, Matrix.ScaleToFit.FILL)
        imageMatrix = matrix
    }

    fun setPercents(widthPercent: Float, heightPercent: Float) {
        this.mWidthPercent = widthPercent
        this.mHeightPercent = heightPercent
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateCropMatrix()
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        // This runs before super.setFrame, so it reads the old size; when the size changes,
        // onSizeChanged recomputes with the new one.
        updateCropMatrix()
        return super.setFrame(l, t, r, b)
    }

}
