/*
 * Abstraction for anything that supplies a ColorStateList on demand.
 */
package drawables

import android.content.res.ColorStateList

interface TintColorProvider {
	fun getColorStateList(): ColorStateList
}
