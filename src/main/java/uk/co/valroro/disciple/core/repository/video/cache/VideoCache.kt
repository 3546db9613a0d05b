/*
 * CachedVideo builds its uri from getProxyUrl; implementations decide how urls map to cached
 * copies.
 */
package uk.co.valroro.disciple.core.repository.video.cache

import uk.co.valroro.disciple.core.repository.video.model.entity.Video

/**
 * Caches streamed videos on the device while they play.
 */
interface VideoCache {
    /**
     * Hands streamVideo, played through the cache, to onCached when it is already cached, else to
     * startPrecaching.
     */
    fun playWhenReady(
        prebuffer: Boolean,
        onCached: (Video) -> Unit,
        startPrebufferedVideo: (Video, Boolean) -> Unit,
        startPrecaching: (Video) -> Unit,
        streamVideo: Video
    )

    /**
     * Returns the url to play instead of url; CachedVideo treats a file-scheme result as a local
     * mp4.
     */
    fun getProxyUrl(url: String): String

    fun isCached(url: String): Boolean
}
