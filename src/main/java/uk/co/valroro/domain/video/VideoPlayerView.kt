/*
 * These two calls are all an implementing screen must handle, and start receives the whole chain
 * at once.
 */
package uk.co.valroro.domain.video

import uk.co.valroro.disciple.core.repository.video.model.entity.VideoChain

/**
 * The video player's screen as its view model drives it: buffering while the videos load, then
 * playing the chain (the ad first when there is one).
 */
interface VideoPlayerView {
    fun showBuffering()
    fun start(videos: VideoChain)
}
