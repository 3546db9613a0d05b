/*
 * The uri is parsed once from playlistUrl, and the format is always RemoteHls, whatever the url
 * ends with.
 */
package uk.co.valroro.disciple.core.repository.video.model.entity

import android.net.Uri
import uk.co.valroro.disciple.core.repository.video.model.value.VideoFormat

/**
 * An ad that plays before a video, from its presigned HLS playlist url.
 */
class AdVideo(override val id: Long, val playlistUrl: String) : Video() {
    override val uri: Uri = Uri.parse(playlistUrl)
    override val videoFormat: VideoFormat = VideoFormat.RemoteHls
}
