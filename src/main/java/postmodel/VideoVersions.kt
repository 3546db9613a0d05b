package postmodel

/**
 * The quality tiers of a video; any of them may be missing.
 */
data class VideoVersions(
    val lowQuality: VideoVersion?,
    val mediumQuality: VideoVersion?,
    val highQuality: VideoVersion?
)
