/*
 * Three Glide entry points for icons: an SVG picture handed to a callback, an icon drawn into a
 * view under a colour filter, and an untinted url load.
 */
package app.glide

import android.content.Context
import android.graphics.Picture
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition

/**
 * Loads small tinted pictures such as icons and badges through Glide.
 */
object ImageLoader2 {

    /**
     * Loads an SVG picture tinted with the colour (through SvgTranscoder) and hands it over once
     * it is ready.
     */
    fun loadPicture(url: String, context: Context, tint: Int, onLoaded: (Picture) -> Unit) {
        // The tint travels as a request option, so it is available when the SVG text becomes a
        // picture.
        Glide.with(context).`as`(Picture::class.java).load(url).set(SvgTranscoder.tintOption, tint)
            .into(object : CustomTarget<Picture>() {
                override fun onResourceReady(resource: Picture, transition: Transition<in Picture>?) {
                    onLoaded(resource)
                }

                // Nothing to release: the picture lives only in the callback, and a failed load
                // never calls onLoaded.
                override fun onLoadCleared(placeholder: Drawable?) {}
            })
    }

    /**
     * Loads the icon into the view tinted with the colour; onSuccess or onError follows the load.
     */
    fun loadIcon(
        imageUrl: String,
        context: Context,
        colorFilterInt: Int,
        imageView: ImageView,
        onSuccess: () -> Unit,
        onError: () -> Unit
    ) {
        // SRC_IN keeps the image's alpha and replaces its colours with the tint, whatever drawable
        // the load puts in.
        imageView.setColorFilter(colorFilterInt, PorterDuff.Mode.SRC_IN)
        Glide.with(context).load(imageUrl).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                onError()
                // Returning false lets Glide go on to set its error drawable, if any, into the
                // view.
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                onSuccess()
                // false here lets Glide put the drawable into the view after onSuccess.
                return false
            }
        }).into(imageView)
    }

    fun loadImage(imageView: ImageView, url: String) {
        Glide.with(imageView).load(url).into(imageView)
    }
}
