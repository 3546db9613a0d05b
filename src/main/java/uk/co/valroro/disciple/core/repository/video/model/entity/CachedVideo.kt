/*
 * Wraps another Video: it copies the id and asks the cache for the uri. All three values are fixed
 * at construction, so a video cached later needs a new CachedVideo to play from the file.
 */
package uk.co.valroro.disciple.core.repository.video.model.entity

import android.net.Uri
import uk.co.valroro.disciple.core.repository.video.cache.VideoCache
import uk.co.valroro.disciple.core.repository.video.model.value.VideoFormat

/**
 * A video played through the video cache: its uri is the cache's url for the original video,
 * which is a local file once the whole video is cached.
 */
class CachedVideo(videoCache: VideoCache, val video: Video) : Video() {
    override val id: Long = video.id
    override val uri: Uri = Uri.parse(videoCache.getProxyUrl(video.uri.toString()))
    /**
     * A file-scheme proxy uri plays as LocalMp4; otherwise the wrapped format is kept, e.g.
     * RemoteHls stays RemoteHls.
     */
    override val videoFormat: VideoFormat =
        if (uri.scheme == "file") VideoFormat.LocalMp4 else video.videoFormat
}
