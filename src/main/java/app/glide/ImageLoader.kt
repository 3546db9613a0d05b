/*
 * Wraps Glide for avatars, post images and plain urls. Version picking works in one unit: every
 * width in dp is turned into pixels with a display density and compared against each version's
 * pixel width, choosing the narrowest version that is wide enough and falling back to the widest.
 * The many load overloads take either a url or an ImageVersions2; the versions variants resolve a
 * url through scaleImageVersion or selectVersion first, then pass it to Glide with an optional
 * placeholder.
 */
package app.glide

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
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
        /**
         * The only avatar type, so every avatar shows the post placeholder.
         */
        POST(R.drawable.avatar_placeholder)
    }

    /**
     * A named companion, so callers reach these helpers as ImageLoader members without an
     * instance.
     */
    companion object AvatarUrlDefaults {

        /** The screen's width in pixels. */
        fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

        /**
         * The smallest version at least minWidth dp wide on this screen, else the widest one; null
         * when there are no versions.
         */
        fun scaleImageVersion(context: Context, versions: ImageVersions2, minWidth: Float): ImageVersion2? {
            // selectVersion and bestVersion divide a pixel width by a density before calling here,
            // and this line multiplies it back; with the screen's density, a target of 1080 px at
            // density 2.7 becomes 400 dp and then 1080 px again.
            val minWidthPx = minWidth * context.resources.displayMetrics.density
            // Sorted ascending by width so the first match is the narrowest fitting version.
            val sorted = versions.versions.values.sortedBy { it.width }
            // Example: 100 dp at density 3 needs 300 px; versions 150, 320 and 640 wide give 320,
            // while an 800 px need, which none meets, falls back to 640, the widest. No versions
            // give null.
            return sorted.firstOrNull { it.width >= minWidthPx } ?: sorted.lastOrNull()
        }

        /** The width, in pixels, that full-width images are loaded at: the screen's. */
        fun getTargetWidth(context: Context): Int = screenWidth(context)

        /** The smallest version at least targetWidth pixels wide, else the widest one. */
        fun selectVersion(context: Context, versions: ImageVersions2, targetWidth: Int): ImageVersion2? =
            scaleImageVersion(context, versions, targetWidth / densityFor(context))

        /** The screen's density: pixels per dp. */
        fun densityFor(context: Context): Float = context.resources.displayMetrics.density

        /** The version that fills the screen's width at that density. */
        fun bestVersion(context: Context, versions: ImageVersions2, density: Float): ImageVersion2? =
            scaleImageVersion(context, versions, screenWidth(context) / density)

        /**
         * The version that fills the screen width.
         */
        fun selectVersion(context: Context, versions: ImageVersions2): ImageVersion2? {
            // Screen width in dp, so the pick matches the full screen width in pixels.
            val metrics = context.resources.displayMetrics
            return scaleImageVersion(context, versions, metrics.widthPixels / metrics.density)
        }

        /**
         * The url of the avatar version at least avatarDp wide on this screen, else the widest one.
         */
        fun avatarUrl(image: ImageFromApi?, avatarDp: Float): String? {
            val sorted = image?.versions?.versions?.values?.sortedBy { it.width } ?: return null
            // Uses the system's display density rather than an app context's, since the method
            // takes no context.
            val minWidthPx = avatarDp * android.content.res.Resources.getSystem().displayMetrics.density
            // Returns only the url; null when the image or its versions are missing.
            return (sorted.firstOrNull { it.width >= minWidthPx } ?: sorted.lastOrNull())?.baseUrl
        }

        /**
         * Keeps a freshly picked avatar of this user as a JPEG in the app's cache
         * (avatars/<userId>.jpg), replacing the one saved before.
         */
        fun saveAvatar(context: Context, bitmap: Bitmap, userId: Long) {
            // mkdirs creates the folder on first use and leaves an existing one alone.
            val dir = java.io.File(context.cacheDir, "avatars").apply { mkdirs() }
            // Overwrites any earlier file of this user; JPEG quality is 90 out of 100, and use
            // closes the stream even when compressing throws.
            java.io.FileOutputStream(java.io.File(dir, "$userId.jpg")).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }

        fun loadBitmap(context: Context, url: String, listener: RequestListener<Bitmap>) {
            // submit starts the load with no view as target, so the result reaches the caller only
            // through the listener.
            Glide.with(context).asBitmap().load(url).listener(listener).submit()
        }

        /**
         * Loads a round avatar; without a url the type's placeholder shows.
         */
        fun loadAvatar(url: String?, imageView: ImageView, userId: Long, avatarType: AvatarType = AvatarType.POST) {
            if (url.isNullOrEmpty()) {
                // Clearing first cancels a load still running for this view, so a recycled row
                // cannot receive an earlier avatar after showing the placeholder.
                Glide.with(imageView).clear(imageView)
                imageView.setImageResource(avatarType.placeholder)
                return
            }
            // The placeholder also stands in when loading fails, and circleCrop makes the avatar
            // round.
            Glide.with(imageView)
                .load(url)
                .placeholder(avatarType.placeholder)
                .error(avatarType.placeholder)
                .circleCrop()
                .into(imageView)
        }

        /**
         * Loads the user's avatar version that is at least minWidth dp wide, as loadAvatar does
         * with a url.
         */
        fun loadAvatar(image: ImageFromApi?, imageView: ImageView, userId: Long, minWidth: Float, avatarType: AvatarType = AvatarType.POST) =
            loadAvatar(image?.versions?.let { scaleImageVersion(imageView.context, it, minWidth) }?.baseUrl, imageView, userId, avatarType)

        /** The avatar load under the name the list rows use. */
        fun load(image: ImageFromApi?, imageView: ImageView, userId: Long, minWidth: Float, avatarType: AvatarType = AvatarType.POST) =
            loadAvatar(image, imageView, userId, minWidth, avatarType)

        /**
         * Loads the version of these images that is at least minWidth dp wide into the view; the
         * placeholder (a drawable resource, 0 for none) shows until it arrives and when there is no
         * image. PLAIN leaves the fitting to the view's own scale type.
         */
        fun loadImage(versions: ImageVersions2?, imageView: ImageView, scaleType: ImageScaleType, minWidth: Float, @DrawableRes placeholder: Int = 0) {
            // No versions, or no pick, give a null url, which Glide treats as a failed load, so
            // the placeholder given as the error drawable shows.
            val url = versions?.let { scaleImageVersion(imageView.context, it, minWidth) }?.baseUrl
            val request = Glide.with(imageView).load(url)
            (if (placeholder != 0) request.placeholder(placeholder).error(placeholder) else request).into(imageView)
        }

        fun load(versions: ImageVersions2?, imageView: ImageView, scaleType: ImageScaleType, minWidth: Float) =
            loadImage(versions, imageView, scaleType, minWidth)

        /**
         * Loads the url into the view as a bitmap, the placeholder showing until it arrives; the
         * listener hears of the result.
         */
        fun loadImage(url: String?, imageView: ImageView, scaleType: ImageScaleType, placeholder: android.graphics.drawable.Drawable?, listener: RequestListener<Bitmap>?) {
            // A null placeholder just means none is shown while loading.
            Glide.with(imageView).asBitmap().load(url).placeholder(placeholder).listener(listener).into(imageView)
        }

        /**
         * Loads the version of these images that fills the screen width into the view.
         */
        fun loadImage(versions: ImageVersions2?, imageView: ImageView, scaleType: ImageScaleType) {
            // Picks through selectVersion, which targets the full screen width rather than a
            // requested dp width.
            Glide.with(imageView).load(versions?.let { selectVersion(imageView.context, it) }?.baseUrl).into(imageView)
        }

        /**
         * Loads the url into the view (nothing for a null url); PLAIN leaves the fitting to the
         * view's own scale type.
         */
        /** A thumbnail at this url. */
        fun loadThumb(url: String?, imageView: ImageView, scaleType: ImageScaleType) = loadUrl(url, imageView, scaleType)

        fun loadUrl(url: String?, imageView: ImageView, scaleType: ImageScaleType) {
            // With a null url the view keeps whatever it showed before.
            if (url != null) Glide.with(imageView).load(url).into(imageView)
        }

        /**
         * Loads the url into the view; the placeholder (a drawable resource, 0 for none) shows
         * until it arrives.
         */
        fun load(url: String?, imageView: ImageView, scaleType: ImageScaleType, @DrawableRes placeholder: Int) {
            // Unlike loadUrl, a null url still goes to Glide, which treats it as a failure.
            val request = Glide.with(imageView).load(url)
            (if (placeholder != 0) request.placeholder(placeholder).error(placeholder) else request).into(imageView)
        }

        /**
         * Loads the version that fills the screen width into the view as a bitmap; the listener
         * hears of the result (a failure when there is no image).
         */
        fun load(versions: ImageVersions2?, imageView: ImageView, listener: RequestListener<Bitmap>) {
            val url = versions?.let { selectVersion(imageView.context, it) }?.baseUrl
            // A null url makes Glide fail the request, so the listener hears onLoadFailed.
            Glide.with(imageView).asBitmap().load(url).listener(listener).into(imageView)
        }

        /**
         * Loads the url at the given size; centre-cropped when crop is set.
         */
        fun load(url: String, imageView: ImageView, width: Int, height: Int, crop: Boolean) {
            val request = Glide.with(imageView).load(url)
            // Both sizes must be positive to override; otherwise Glide sizes to the view, as with
            // a width of 0.
            val sized = if (width > 0 && height > 0) request.override(width, height) else request
            (if (crop) sized.centerCrop() else sized).into(imageView)
        }

        /**
         * Loads the url as it is (a GIF plays); nothing is loaded for a null or empty url.
         */
        fun loadUrl(imageView: ImageView, url: String?) {
            // An empty url is skipped as well as a null one, unlike loadUrl(url, imageView,
            // scaleType).
            if (!url.isNullOrEmpty()) Glide.with(imageView).load(url).into(imageView)
        }

        /**
         * Loads the url scaled as the scale type says.
         */
        fun load(url: String?, imageView: ImageView, scaleType: ImageScaleType) {
            if (url.isNullOrEmpty()) return
            Glide.with(imageView).load(url).into(imageView)
        }

        /**
         * Loads an image by its path (a url) into the view.
         */
        fun loadImage(image: ImageView, imagePath: String) = loadUrl(image, imagePath)

        /**
         * Loads the url at the given size (the screen's width and the tallest image's height of a
         * pager), without cropping.
         */
        fun loadImage(url: String, imageView: ImageView, width: Int, height: Int) = load(url, imageView, width, height, false)

        /**
         * Loads the url at its own full size.
         */
        fun loadFullImage(url: String, imageView: ImageView) {
            // SIZE_ORIGINAL asks Glide for the image's own pixel size instead of the view's.
            Glide.with(imageView).load(url).override(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL).into(imageView)
        }

        fun load(imageView: ImageView, url: String) = loadUrl(imageView, url)

        /**
         * Cancels the view's load and frees what it holds.
         */
        fun clear(imageView: ImageView) = Glide.with(imageView).clear(imageView)
    }
}
