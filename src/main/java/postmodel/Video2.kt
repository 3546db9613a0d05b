/*
 * Holds a post's video data and derives an image from the thumbnail, so image code can show the
 * still. The tiers, playlist and ad flag are only carried here, and nothing in this class reads
 * them.
 */
package postmodel

import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2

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
) {
    /**
     * The video's still as an image (its thumbnail at the thumbnail's size), none without one.
     */
    val image: ImageFromApi?
        get() = thumbnailUrl?.let {
            // A new image is built on every read, with one version keyed thumbnail that reuses the
            // URL twice and carries the thumbnail's width and height.
            ImageFromApi(it, ImageVersions2(mapOf("thumbnail" to
                    ImageVersion2(it, it, "", "", thumbnailDimensions.width, thumbnailDimensions.height))))
        }
}
