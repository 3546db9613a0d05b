/*
 * The shape shared by HlsSource and Mp4Source, which MediaPlayer2 reads when it sets its data
 * source.
 */
package player

import android.content.Context
import android.net.Uri

/**
 * Where a video is read from: the app context, the stream address and the user agent sent with it.
 */
interface MediaSource {
    val context: Context
    val userAgent: String
    val uri: Uri
}
