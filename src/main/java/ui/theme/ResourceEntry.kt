/*
 * Links a view type and one attribute to the callback that applies its resolved color.
 */
package ui.theme

import android.util.AttributeSet

data class ResourceEntry<T>(
    val expectedType: Class<T>,
    val targetResourceId: Int,
    val styleAttrId: Int?,
    val modify: (T, AttributeSet, Int) -> Unit,
)
