package app.glide

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.odins.R

/**
 * Loads images into views through Glide and picks the image version that fits a requested width.
 */
class ImageLoader {

    /**
     * Which placeholder an avatar shows while it loads or when it has no url.
     */
    enum class AvatarType(@DrawableRes val placeholder: Int) {
        POST(R.drawable.avatar_placeholder)
    }

    companion object AvatarUrlDefaults {

        /**
         * The smallest version at least minWidth dp wide on this screen, else the widest one; null
         * when there are no versions.
         */
        fun scaleImageVersion(context: Context, versions: ImageVersions2, minWidth: Float): ImageVersion2? {
            val minWidthPx = minWidth * context.resources.displayMetrics.density
            val sorted = versions.versions.values.sortedBy { it.width }
            return sorted.firstOrNull { it.width >= minWidthPx } ?: sorted.lastOrNull()
        }

        /**
         * The version that fills the screen width.
         */
        fun selectVersion(context: Context, versions: ImageVersions2): ImageVersion2? {
            val metrics = context.resources.displayMetrics
            return scaleImageVersion(context, versions, metrics.widthPixels / metrics.density)
        }

        fun loadBitmap(context: Context, url: String, listener: RequestListener<Bitmap>) {
            Glide.with(context).asBitmap().load(url).listener(listener).submit()
        }

        /**
         * Loads a round avatar; without a url the type's placeholder shows.
         */
        fun loadAvatar(url: String?, imageView: ImageView, userId: Long, avatarType: AvatarType) {
            if (url.isNullOrEmpty()) {
                Glide.with(imageView).clear(imageView)
                imageView.setImageResource(avatarType.placeholder)
                return
            }
            Glide.with(imageView)
                .load(url)
                .placeholder(avatarType.placeholder)
                .error(avatarType.placeholder)
                .circleCrop()
                .into(imageView)
        }

        /**
         * Loads the url at the given size; centre-cropped when crop is set.
         */
        fun load(url: String, imageView: ImageView, width: Int, height: Int, crop: Boolean) {
            val request = Glide.with(imageView).load(url)
            val sized = if (width > 0 && height > 0) request.override(width, height) else request
            (if (crop) sized.centerCrop() else sized).into(imageView)
        }
    }
}
