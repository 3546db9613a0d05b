/*
 * Models the four kinds of attachment a post preview can show. Video and image items keep a
 * Context: the video item resolves a real path, makes a thumbnail and checks its file type,
 * showing a toast on failure, while the image item makes a small thumbnail and can decode, rotate
 * and re-encode the full picture into a MediaBuffer.
 */
package app.wall.preview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.net.Uri
import android.provider.MediaStore
import android.widget.Toast
import app.media.BitmapLoader
import buffer.MediaBuffer
import uk.co.valroro.domain.wall.addpost.PostOnWallFragment
import uk.co.valroro.odins.R
import java.util.UUID

sealed class ImagePreviewItem {
    class VideoItem(private val context: Context, uri: String?, path: String?) : ImagePreviewItem() {
        /**
         * With a path, the resolved real path must be non-null or !! throws; without one, the uri
         * is used, or an empty string if it is null.
         */
        val uri: String = path?.let { PostOnWallFragment.getRealPath(uri, it, context)!! } ?: uri.orEmpty()

        /**
         * A new thumbnail is generated on every call; the platform returns null if no frame can be
         * read.
         */
        fun getVideoThumbnail() =
            ThumbnailUtils.createVideoThumbnail(uri, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND)

        fun validateType(): Boolean {
            val validationResult = PostOnWallFragment.isSupportedType(uri)
            if (!validationResult) {
                Toast.makeText(context, R.string.post_file_wrong_type, Toast.LENGTH_SHORT).show()
            }
            return validationResult
        }
    }

    class ImageItem(
        val context: Context,
        private val uri: String
    ) : ImagePreviewItem() {
        /**
         * Each instance gets a fresh random id, so two items from the same uri still differ.
         */
        val itemId = UUID.randomUUID().toString()
        /**
         * Decoded at most once, on first access, at up to 256 by 256, then reused.
         */
        val thumbnail: Bitmap by lazy { BitmapLoader.loadBitmap(context, Uri.parse(uri), 256, 256) }

        fun compressImage() = try {
            val imageUri = Uri.parse(uri)
            val original = context.contentResolver.openInputStream(imageUri).use { BitmapFactory.decodeStream(it) }
            // The matrix is applied while copying, with filtering on, so the output has that
            // transform baked into its pixels.
            val matrix = BitmapLoader.getRotationMatrix(context, imageUri)

            val cropped = Bitmap.createBitmap(
                original,
                0,
                0,
                original.width,
                original.height,
                matrix,
                true
            )

            val baos = MediaBuffer()
            // PNG is lossless, so Bitmap.compress ignores the 85 quality value.
            cropped.compress(Bitmap.CompressFormat.PNG, 85, baos)
            cropped.recycle()
            original.recycle()
            baos
        } catch (e: Exception) {
            null
        }
    }

    class LiveStreamItem(val streamId: String) : ImagePreviewItem()

    class GiphyItem(val giphyId: String, val url: String) : ImagePreviewItem()
}
