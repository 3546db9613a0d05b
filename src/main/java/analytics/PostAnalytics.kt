/*
 * Holds the media kinds that a post's analytics can report. None means the post has no media.
 */
package analytics

/**
 * What a created post is tracked as.
 */
object PostAnalytics {
    enum class MediaType {
        Meme,
        GIF,
        Video,
        Photo,
        None
    }
}
