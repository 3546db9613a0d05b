/*
 * Image-load callback that, on success, hides the progress view and puts the bitmap into the image
 * view, returning true; on failure it returns false and leaves both views as they are.
 */
package app.fragment

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import m3.g_2
import n3.k_2
import u2.a_2
import w2.q_2

class ImageLoadListener(
    private val progressView: View,
    private val imageView: ImageView,
) : g_2<Bitmap> {

    override fun c(resource: Bitmap?, model: Any?, target: k_2<Bitmap>?, dataSource: a_2?, isFirstResource: Boolean): Boolean {
        progressView.visibility = View.INVISIBLE
        imageView.setImageBitmap(resource!!)
        return true
    }

    override fun i(e: q_2?, model: Any?, target: k_2<Bitmap>?, isFirstResource: Boolean) = false

}
