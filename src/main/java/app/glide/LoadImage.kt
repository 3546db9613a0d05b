package app.glide

import android.content.Context
import android.widget.ImageView

/**
 * Loads an icon (a badge's) into the view tinted with the colour.
 */
fun loadImage(imageUrl: String, context: Context, colorFilterInt: Int, imageView: ImageView) =
    ImageLoader2.loadIcon(imageUrl, context, colorFilterInt, imageView, {}, {})
