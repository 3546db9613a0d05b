/*
 * Holds one media item's URL, blur flag, type and optional pixel size, and derives the ratio and
 * flags MediaWidget uses to pick overlays. Equality and hashing cover all five constructor
 * properties.
 */
package widget.media

import app.posts2.MediaType2

class MediaData(
    var url: String,
    internal var blur: Boolean,
    var mediaType: MediaType2,
    var width: Int? = null,
    var height: Int? = null
) {
    /**
     * Computed once at construction, so later changes to width or height leave it as it was.
     * Example: 1600 by 900 gives about 1.78, and a missing side counts as 1, so width 1600 with
     * null height gives 1600.
     */
    val aspectRatio: Float = (width ?: 1).toFloat() / (height ?: 1).toFloat()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaData) return false

        if (url != other.url) return false
        if (blur != other.blur) return false
        if (mediaType != other.mediaType) return false
        if (width != other.width) return false
        if (height != other.height) return false

        return true
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + (if (blur) 1 else 0)
        result = 31 * result + mediaType.hashCode()
        result = 31 * result + (width?.hashCode() ?: 0)
        result = 31 * result + (height?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MediaData(url=$url, blur=$blur, mediaType=$mediaType, width=$width, height=$height)"
    }

    // Blurred media is presented as premium content.
    internal val isPremiumContent: Boolean
        get() = blur

    /**
     * True only for unblurred video, so a blurred video shows the premium overlay without the play
     * icon.
     */
    internal val isPlayableVideo: Boolean
        get() {
            return !blur && mediaType == MediaType2.VIDEO
        }
}
