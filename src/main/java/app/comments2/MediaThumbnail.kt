/*
 * An attachment that reports its analytics media type and draws its own thumbnail.
 */
package app.comments2

import android.view.ViewGroup
import analytics.PostAnalytics as PostTracker

interface MediaThumbnail {

    val mediaType: PostTracker.MediaType

    fun bindThumbnail(thumbHolder: ViewGroup)
}
