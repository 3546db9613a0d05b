package postmodel

/**
 * A post's video: its quality tiers, the HLS playlist, whether an ad may run before it, and the
 * thumbnail with its size.
 */
data class Video2(
    val id: Long,
    val versions: VideoVersions,
    val playlistUrl: String?,
    val checkForAd: Boolean,
    val thumbnailUrl: String?,
    val thumbnailDimensions: ThumbnailDimensions
)
