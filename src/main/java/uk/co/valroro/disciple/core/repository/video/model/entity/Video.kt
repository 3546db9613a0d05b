/*
 * The base for playable videos; subclasses supply the id, uri and format, usually through
 * formatOf.
 */
package uk.co.valroro.disciple.core.repository.video.model.entity

import android.net.Uri
import uk.co.valroro.disciple.core.repository.video.model.value.VideoFormat

/**
 * A video the player can open: where it is and how to play it.
 */
abstract class Video {
    abstract val id: Long
    abstract val uri: Uri
    abstract val videoFormat: VideoFormat

    companion object {
        /**
         * A file or content uri is a local mp4, an .m3u8 playlist an HLS stream, anything else a
         * remote mp4.
         */
        fun formatOf(uri: Uri): VideoFormat = when {
            // The scheme is checked first, so a local file whose name ends in .m3u8 still counts
            // as LocalMp4.
            uri.scheme == "file" || uri.scheme == "content" -> VideoFormat.LocalMp4
            // Only the path is tested, so a query string after .m3u8 does not hide it; a null path
            // counts as empty and gives RemoteMp4.
            uri.path.orEmpty().endsWith(".m3u8") -> VideoFormat.RemoteHls
            else -> VideoFormat.RemoteMp4
        }
    }
}
