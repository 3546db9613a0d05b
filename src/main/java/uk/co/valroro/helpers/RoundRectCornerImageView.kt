/*
 * Draws its image clipped to a rounded rectangle spanning the whole view, cutting the corners
 * before the parent draws.
 */
package uk.co.valroro.helpers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

class RoundRectCornerImageView constructor(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {
    /**
     * Used as both the x and y radius in raw pixels, not scaled by screen density.
     */
    private val cornerRadius = 18f
    private var path: Path? = null

    init {
        initPath()
    }

    override fun onDraw(canvas: Canvas) {
        val rect = RectF(0f, 0f, getWidth().toFloat(), getHeight().toFloat())
        path?.apply {
            // The one Path is reused, so it is reset on each draw to follow the current size.
            reset()
            addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
            canvas.clipPath(this)
        }
        super.onDraw(canvas)
    }

    private fun initPath() {
        path = Path()
    }

}
