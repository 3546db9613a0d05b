/*
 * Forces the height to width / aspectRatio, capped by the ImageView maxHeight, with an exact spec;
 * for example, width 1080 gives 1080 / 1.77 = 610.
 */
package uk.co.valroro.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.min

class LinkPreviewImage @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    var aspectRatio: Float = 1.77f

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
                min(
                    (View.MeasureSpec.getSize(widthMeasureSpec) / aspectRatio).toInt(), maxHeight
                ), View.MeasureSpec.EXACTLY
            )
        )
    }
}
