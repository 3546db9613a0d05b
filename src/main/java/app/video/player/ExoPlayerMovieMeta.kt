package app.video.player

/**
 * Data holder class to pass the movie meta information
 * to wherever necessary.
 *
 * Handles two videos - main vod and its advertisement (optional)
 */
data class ExoPlayerMovieMeta(val hasAd: Boolean,
                              val postId: Long,
                              val video: VideoMeta,
                              var adVideo : VideoMeta? = null)
