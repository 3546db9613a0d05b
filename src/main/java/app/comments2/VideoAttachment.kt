package app.comments2

import android.content.Context
import android.media.ThumbnailUtils
import android.view.ViewGroup
import android.widget.Toast
import app.ui3.setVisibleOrInvisible
import analytics.PostAnalytics as PostTracker
import uk.co.valroro.odins.R.id as ViewIds
import uk.co.valroro.domain.wall.addpost.PostOnWallFragment
import uk.co.valroro.helpers.RoundRectCornerImageView
import uk.co.valroro.odins.R
import java.io.File

class VideoAttachment(private val filePath: String) : MediaThumbnail {

    override val mediaType: PostTracker.MediaType
        get() = PostTracker.MediaType.Video

    override fun bindThumbnail(mediaThumb: ViewGroup) {
        val thumb = mediaThumb.findViewById<RoundRectCornerImageView>(ViewIds.IMAGE_BG)
        thumb.setVisibleOrInvisible()

        val fullPath = when {
            filePath.contains("://") -> filePath
            else -> "file://$filePath"
        }

        val uriPath = PostOnWallFragment.getRealPath(filePath, fullPath, thumb.context)

        when (uriPath) {
            null -> {
                // An unresolved path only shows a toast and leaves the image as it was.
                Toast.makeText(mediaThumb.context, R.string.error_attachment_image, Toast.LENGTH_LONG).show()
            }
            else -> {
                thumb.setImageBitmap(ThumbnailUtils.createVideoThumbnail(uriPath, 2))
            }
        }
    }

    fun getFile(context: Context): File {
        val fullPath = when {
            filePath.contains("://") -> filePath
            else -> "file://$filePath"
        }

        val uriPath = PostOnWallFragment.getRealPath(filePath, fullPath, context)

        // Unlike bindThumbnail, an unresolved path here throws IllegalArgumentException from
        // requireNotNull.
        return File(requireNotNull(uriPath))
    }
}
