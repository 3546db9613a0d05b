/*
 * Represents a photo chosen for a comment. It shows a small decoded preview in the composer's
 * thumbnail area and can read the whole content behind its URI into a MediaBuffer. The class is
 * open, so subclasses inherit both behaviours.
 */
package app.comments2

import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import app.media.BitmapHelper
import uk.co.valroro.odins.R.id as ViewIds
import views.unhide as setDisplayed
import buffer.MediaBuffer
import analytics.PostAnalytics as PostTracker
import uk.co.valroro.helpers.RoundRectCornerImageView

open class PhotoAttachment(val filePath: String) : MediaThumbnail {
    override val mediaType get() = PostTracker.MediaType.Photo

    override fun bindThumbnail(mediaThumb: ViewGroup) {
        mediaThumb.findViewById<RoundRectCornerImageView>(ViewIds.add_comment_photo_image).apply {
            setDisplayed()
            // The decode runs on the calling thread, with 256 and 256 as the size arguments.
            setImageBitmap(
                BitmapHelper.decodeSampledUriRotated(
                    context,
                    Uri.parse(filePath),
                    256,
                    256
                )
            )
        }
    }

    fun readBytes(context: Context): MediaBuffer {
        val uri = Uri.parse(filePath)
        val buffer = MediaBuffer()
        // The !! throws NullPointerException if the resolver returns no stream; use closes the
        // stream even when a read fails.
        context.contentResolver.openInputStream(uri)!!.use { input ->
            val data = ByteArray(100 * 1024)
            while (true) {
                val bytes = input.read(data)
                // read returns -1 at end of stream, and each pass copies at most 102,400 bytes, so
                // a 250 KiB file needs at least three reads before the loop ends.
                if (bytes <= 0) break
                buffer.write(data, 0, bytes)
            }
        }
        return buffer.apply { flush() }
    }
}
