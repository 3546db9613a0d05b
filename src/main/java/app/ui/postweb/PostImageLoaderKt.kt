/*
 * Loads the best-fitting version of an API image into an ImageView with Glide, showing a loading
 * view until the load succeeds or fails.
 */
package app.ui.postweb

import android.view.View
import android.widget.ImageView
import app.glide.ImageLoader
import app.glide.listenForFailure
import app.glide.listenForResource
import com.bumptech.glide.Glide
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi

fun ImageView.loadPostImage(api: ImageFromApi?, loadingView: View) {

    // Returns without touching either view when the image, its versions or a best version for the
    // screen density is missing.
    val imageVersion = api?.versions.let { versions ->

        versions?.let {

            val apiDensity = ImageLoader.densityFor(context)
            ImageLoader.bestVersion(context, it, apiDensity)
        }

    } ?: return

    val url = imageVersion.baseUrl
    loadingView.visibility = View.VISIBLE

    // Caches the decoded result on disk and requests it at the chosen version's width and height;
    // either listener hides the loading view.
    Glide.with(context)
        .load(url)
        .listenForFailure { _, _, _, _ ->

            loadingView.visibility = View.GONE
        }.listenForResource { _, _, _, _, _ ->

            loadingView.visibility = View.GONE
        }
        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
        .override(imageVersion.width, imageVersion.height)
        .into(this)
}
