/*
 * Stand-in for Toro's Container (im.ene.toro, not served by a registry here): the list whose
 * items are video players. The app only names its type; this stand-in starts no player.
 */
package im.ene.toro.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

open class Container @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs)
