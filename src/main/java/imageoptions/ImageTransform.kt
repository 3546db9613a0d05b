package imageoptions

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

/**
 * Glide request options shared by post images.
 */
object ImageTransform {
    /**
     * Post images are cached on disk both as loaded and as transformed.
     */
    @JvmField
    val options: RequestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)

    /**
     * Blurred previews cache only the source on disk, so the blurred result is made again rather
     * than stored.
     */
    @JvmField
    val BLURRED: RequestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)
}
