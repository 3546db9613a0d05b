/*
 * A progressive video at a URL; its options carry looping into MediaPlayer2, and a null context
 * throws.
 */
package player

import android.content.Context
import android.net.Uri

class Mp4Source(
    context: Context?,
    override val userAgent: String,
    url: String,
    val options: Mp4Options
) : MediaSource {
    override val context: Context = context!!.applicationContext
    override val uri: Uri = Uri.parse(url)
}
