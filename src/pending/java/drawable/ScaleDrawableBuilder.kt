/*
 * Wraps the drawable returned by createDrawable in a ScaleDrawable, using the builder's gravity,
 * scale fractions and level. Each setter returns the builder so calls can be chained.
 */
package drawable

import android.graphics.drawable.Drawable
import android.graphics.drawable.ScaleDrawable
import android.view.Gravity

class ScaleDrawableBuilder : DrawableBuilder<ScaleDrawableBuilder>()
{

    private var scaleWidth: Float = 0f
    private var scaleHeight: Float = 0f
    /**
     * 10000 is the top of the Drawable level range, at which ScaleDrawable draws the child
     * unshrunk whatever the scale fractions.
     */
    private var level: Int = 10000
    private var gravity: Int = Gravity.CENTER

    fun build(): Drawable
    {
        val drawable = ScaleDrawable(createDrawable(), this.gravity, this.scaleWidth, this.scaleHeight)
        drawable.setLevel(this.level)
        return drawable
    }

    fun setLevel(level: Int): ScaleDrawableBuilder
    {
        this.level = level
        return this
    }

    fun setGravity(gravity: Int): ScaleDrawableBuilder
    {
        this.gravity = gravity
        return this
    }

    fun setScaleHeight(scaleHeight: Float): ScaleDrawableBuilder
    {
        this.scaleHeight = scaleHeight
        return this
    }

    fun setScaleWidth(scaleWidth: Float): ScaleDrawableBuilder
    {
        this.scaleWidth = scaleWidth
        return this
    }
}
