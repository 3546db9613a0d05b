/*
 * Glide extension on a url string: a ColorDrawable of backgroundColor fills target while the
 * request loads.
 */
package images

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads the picture at this url into target, showing the background colour until it arrives.
 */
fun String.loadImage(context: Context, backgroundColor: Int, target: ImageView) {
    Glide.with(context)
        .load(this)
        .placeholder(ColorDrawable(backgroundColor))
        .into(target)
}
