/*
 * Implements VideoCache on top of an HttpProxyCacheServer, so that lookups and proxy URLs go
 * straight to the proxy. playWhenReady wraps the stream in a CachedVideo tied to this cache. If
 * the video's URI string is already cached, it calls onCached. Otherwise it registers a progress
 * listener for that URI and calls startPrecaching. Caching progress is only logged, through a
 * companion-held tag.
 */
package app.video.cache

import app.logging2.LogHub
import java.io.File
import com.danikula.videocache.CacheListener
import com.danikula.videocache.HttpProxyCacheServer as CacheProxy
import uk.co.valroro.disciple.core.repository.video.cache.VideoCache
import uk.co.valroro.disciple.core.repository.video.model.entity.CachedVideo
import uk.co.valroro.disciple.core.repository.video.model.entity.Video

class ProxyVideoCache(val cacheProxy: CacheProxy) : VideoCache {

    override fun playWhenReady(prebuffer: Boolean, onCached: (Video) -> Unit, startPrebufferedVideo: (Video, Boolean) -> Unit, startPrecaching: (Video) -> Unit, streamVideo: Video) {
        val cachedVideo = CachedVideo(this, streamVideo)
        // The cache is keyed by the URI's string form, so the listener below must be registered
        // with that same string.
        if (cacheProxy.isCached(streamVideo.uri.toString())) {
            onCached(cachedVideo)
        } else {
            cacheProxy.registerCacheListener(CachingListener(streamVideo), streamVideo.uri.toString())
            startPrecaching(cachedVideo)
        }
    }

    override fun getProxyUrl(url: String): String = cacheProxy.getProxyUrl(url)

    override fun isCached(url: String): Boolean = cacheProxy.isCached(url)

    // Logs the caching progress of a video
    class CachingListener(val video: Video) : CacheListener {

        // Each progress callback writes a warning-level log line with the percentage and the video
        // URI.
        override fun onProgress(file: File?, url: String?, percentsAvailable: Int) {
            LogHub.instance.logWarning(TAG, "caching $percentsAvailable ${video.uri}")
        }
    }

    companion object {
        /**
         * The class's simple name is used as the log tag.
         */
        private val TAG = ProxyVideoCache::class.simpleName!!
    }
}
