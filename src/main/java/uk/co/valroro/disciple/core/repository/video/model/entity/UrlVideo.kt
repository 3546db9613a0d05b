/*
 * Parses url once and gets the format from Video.formatOf, e.g. a path ending in .m3u8 gives
 * RemoteHls.
 */
package uk.co.valroro.disciple.core.repository.video.model.entity

import android.net.Uri
import uk.co.valroro.disciple.core.repository.video.model.value.VideoFormat

/**
 * A video at a url; id is 0 when the video is known only by its url.
 */
class UrlVideo(override val id: Long, val url: String) : Video() {
    override val uri: Uri = Uri.parse(url)
    override val videoFormat: VideoFormat = formatOf(uri)
}
