package app.livestream2

/**
 * Viewer application id and stream URL; either may be empty.
 */
data class FetchLiveStreamSourceURLResponse(
    val applicationId: String,
    val streamUrl: String,
)
