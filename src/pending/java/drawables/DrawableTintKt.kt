/*
 * Loads a drawable resource, wraps a mutable copy of it and applies the tint color and an optional
 * tint mode. If the drawable has no constant state, an untinted empty ShapeDrawable is returned.
 */
package drawables

import android.app.Application
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import graphics.DrawableCompat
import resources.DrawableResources

fun Application.createTintedDrawable(resId: Int, tintColor: Int, mode: PorterDuff.Mode? = null): Drawable {
	val stateDrawable = DrawableResources.getDrawable(this, resId)!!
	// Copying and mutating keeps the tint off other drawables loaded from the same resource.
	var unwrappedDrawable = stateDrawable.constantState?.newDrawable()?.mutate()
	var drawable: Drawable = ShapeDrawable()
	unwrappedDrawable?.let {
		drawable = DrawableCompat.wrap(it)
		DrawableCompat.setTint(drawable, tintColor)
		if (mode != null) {
			DrawableCompat.setTintMode(drawable, mode)
		}
	}
	return drawable
}
