/*
 * Drops nulls once, at construction, so iteration yields the given videos in argument order; if
 * all are null, the chain is empty.
 */
package uk.co.valroro.disciple.core.repository.video.model.entity

/**
 * Videos played one after the other, e.g. an ad and then the video; missing (null) videos are
 * left out.
 */
class VideoChain(vararg videos: Video?) : Iterable<Video> {
    private val videos: List<Video> = videos.filterNotNull()

    override fun iterator(): Iterator<Video> = videos.iterator()
}
