/*
 * Abstraction for anything that supplies a Drawable on demand.
 */
package drawables

import android.graphics.drawable.Drawable

interface DrawableProvider {
	fun getDrawable(): Drawable
}
