/*
 * Sizes an image view's height from its width, leaving the width spec to the superclass. The
 * height comes from the loaded drawable's proportions or, failing that, from aspectRatio, and is
 * capped by maxHeight when set. onMeasure replaces the height spec with an EXACTLY spec when
 * either applies; otherwise it passes the parent's spec through unchanged.
 */
package uk.co.valroro.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.min

class AspectRatioImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    /**
     * Width divided by height; zero or negative turns the ratio branch off.
     */
    var aspectRatio = 0f
    var maxHeight: Int? = null

    /**
     * A loaded drawable with an intrinsic width takes priority over aspectRatio; with neither, the parent's height spec is
     * used unchanged.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasureSpec = heightMeasureSpec
        val d = drawable
        when {
            // A drawable reporting -1 for intrinsicWidth makes scaleFactor negative, so height
            // falls back to maxHeight, or 0 when maxHeight is null.
            d != null && (d.intrinsicWidth > 0 || aspectRatio <= 0) -> {
                val s = View.MeasureSpec.getSize(widthMeasureSpec)
                val scaleFactor = s / d.intrinsicWidth.toFloat()
                val height = if (scaleFactor > 0) {
                    // Example: width 300 and a 600x400 drawable give a scaleFactor of 0.5 and a
                    // height of 200, then min with maxHeight.
                    val scaledHeight = (d.intrinsicHeight * scaleFactor).toInt()
                    min(scaledHeight, maxHeight ?: scaledHeight)
                } else {
                    maxHeight ?: 0
                }
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            }
            aspectRatio > 0 -> {
                val s = View.MeasureSpec.getSize(widthMeasureSpec)
                // Example: width 320 and aspectRatio 1.6 give height 200.
                val height = (s / aspectRatio).toInt()

                val actualHeight = min(height, maxHeight ?: height)

                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    actualHeight,
                    View.MeasureSpec.EXACTLY
                )
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
