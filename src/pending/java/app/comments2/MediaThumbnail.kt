package app.comments2

import android.view.ViewGroup
import invite2.PostTracker

/**
 * An attachment that can show its own preview inside a given container view.
 */
interface MediaThumbnail {

    val mediaType: PostTracker.AttachmentType

    fun bindThumbnail(thumbHolder: ViewGroup)
}
