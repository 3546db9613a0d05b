/*
 * Collects optional drawables for the pressed, disabled and selected states plus a normal one. It
 * then registers them on a StateListDrawable, either a new one from build or one passed to
 * addStates.
 */
package drawable

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet

class StateListDrawableBuilder
{

    private var pressed: Drawable? = null
    private var disabled: Drawable? = null
    private var selected: Drawable? = null
    private var normal: Drawable = ColorDrawable(Color.TRANSPARENT)

    fun build(): StateListDrawable
    {
        val drawable = StateListDrawable()
        addStates(drawable)
        return drawable
    }

    // StateListDrawable uses the first entry that matches, so the order sets priority: a view that
    // is both pressed and selected shows the pressed drawable. The wildcard normal entry goes last
    // as the fallback, and unset states are skipped.
    fun addStates(drawable: StateListDrawable)
    {

        pressed?.let {
            drawable.addState(intArrayOf(android.R.attr.state_pressed), it)
        }

        disabled?.let {
            // The negated attribute matches when the view is not enabled.
            drawable.addState(intArrayOf(-android.R.attr.state_enabled), it)
        }

        selected?.let {
            drawable.addState(intArrayOf(android.R.attr.state_selected), it)
        }

        drawable.addState(StateSet.WILD_CARD, normal)
    }

    fun setDisabled(disabled: Drawable?): StateListDrawableBuilder
    {
        this.disabled = disabled
        return this
    }

    fun setNormal(normal: Drawable): StateListDrawableBuilder
    {
        this.normal = normal
        return this
    }

    fun setPressed(pressed: Drawable?): StateListDrawableBuilder
    {
        this.pressed = pressed
        return this
    }

    fun setSelected(selected: Drawable?): StateListDrawableBuilder
    {
        this.selected = selected
        return this
    }
}
