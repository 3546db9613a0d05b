/*
 * Describes an HLS stream for the player by its URI and a display mode.
 */
package player

import android.content.Context
import android.net.Uri

/**
 * resizeMode 1 fits the video into the surface, 2 crops it to fill the surface.
 */
class HlsSource(
    context: Context?,
    override val userAgent: String,
    uri: Uri?,
    val resizeMode: Int
) : MediaSource {
    /**
     * context must not be null; only its application context is kept, so no activity is held.
     */
    override val context: Context = context!!.applicationContext
    /**
     * A null uri becomes Uri.EMPTY.
     */
    override val uri: Uri = uri ?: Uri.EMPTY
}
