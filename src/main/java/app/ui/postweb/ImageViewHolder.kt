/*
 * Shows one extra post image in a list row: bind passes the image and the row's loader view to
 * loadPostImage, and a tap on the image asks the listener to advance the post page.
 */
package app.ui.postweb

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import uk.co.valroro.odins.R

class ImageViewHolder(view: View, private val listener: PostPageNavigator?) : RecyclerView.ViewHolder(view) {

    private var boundPosition = 0

    private val imageView = view.findViewById<ImageView>(R.id.image)
    private val imageLoader: View? = view.findViewById(R.id.imageLoader)

    init {
        imageView.setOnClickListener(::onImageClick)
    }

    fun bind(postElementImage: PostElementImage, position: Int) {
        boundPosition = position
        // A layout with no loader view loads nothing, so a recycled row keeps its previous
        // picture.
        if (imageLoader != null) {
            imageView?.loadPostImage(postElementImage.image, imageLoader)
        }
    }

    private fun onImageClick(view: View) {
        // A null listener makes taps do nothing.
        listener?.advance()
    }
}
