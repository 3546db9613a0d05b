/*
 * Shows a chosen GIF in the comment composer's thumbnail area by revealing the GIF image view and
 * loading the result's image into it.
 */
package app.comments2

import android.view.ViewGroup
import app.glide.ImageLoader
import uk.co.valroro.odins.R.id as ViewIds
import views.unhide as setDisplayed
import analytics.PostAnalytics as PostTracker
import uk.co.valroro.disciple.core.repository.giphy.model.GifResult
import uk.co.valroro.helpers.RoundRectCornerImageView

class GifAttachment(val gifResult: GifResult) : MediaThumbnail {

    override val mediaType get() = PostTracker.MediaType.GIF

    override fun bindThumbnail(mediaThumb: ViewGroup) {
        (mediaThumb.findViewById<RoundRectCornerImageView>(ViewIds.add_comment_gif_image)).setDisplayed()
        // orEmpty turns a null image into an empty string, so ImageLoader always receives a
        // non-null argument.
        ImageLoader.load(mediaThumb.findViewById<RoundRectCornerImageView>(ViewIds.add_comment_gif_image), gifResult.image.orEmpty())
    }

}
