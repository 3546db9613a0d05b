/*
 * Holds one preview tile and shows the child views that fit the bound item's kind. The cancel
 * listener is set once, in init, and reports whichever item is bound at tap time, so a recycled
 * holder reports its current item, not the one it first showed.
 */
package app.wall.preview

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.glide.ImageLoader
import uk.co.valroro.odins.R

class ImagePreviewViewHolder(val rootView: View, onCancel: (ImagePreviewItem) -> Unit) : RecyclerView.ViewHolder(rootView) {
    /**
     * Lazy lookups resolve on first use; cancelButton is resolved right away by init.
     */
    private val imageView by lazy { rootView.findViewById<ImageView>(R.id.newPostImageView) }
    private val gifView by lazy { rootView.findViewById<ImageView>(R.id.gif_image) }
    private val cancelButton by lazy { rootView.findViewById<ImageView>(R.id.cancel_image) }

    private val liveStreamView by lazy { rootView.findViewById<CardView>(R.id.liveStreamView) }
    private val playButton by lazy { rootView.findViewById<RelativeLayout>(R.id.btn_play) }

    /**
     * Null until the first bind, so a cancel tap before then does nothing.
     */
    private var currentItem: ImagePreviewItem? = null

    init {
        cancelButton.setOnClickListener { currentItem?.let { onCancel(it) } }
    }

    fun bind(item: ImagePreviewItem) {
        currentItem = item
        when (item) {
            is ImagePreviewItem.VideoItem -> showVideo(item)
            is ImagePreviewItem.ImageItem -> showImage(item)
            is ImagePreviewItem.LiveStreamItem -> showLiveStream()
            is ImagePreviewItem.GiphyItem -> showGiphy(item)
        }
    }


    /**
     * Holders are reused, so each show method sets visibility for the views it relies on;
     * otherwise views from the previous item would stay visible.
     */
    private fun showGiphy(item: ImagePreviewItem.GiphyItem) {
        gifView.visibility = View.VISIBLE
        imageView.visibility = View.GONE
        playButton.visibility = View.GONE
        liveStreamView.visibility = View.GONE
        ImageLoader.loadUrl(
            gifView,
            item.url
        )
    }

    private fun showImage(item: ImagePreviewItem.ImageItem) {
        gifView.visibility = View.GONE
        imageView.visibility = View.VISIBLE
        playButton.visibility = View.GONE
        liveStreamView.visibility = View.GONE

        // The first bind of an item decodes its thumbnail on the calling thread; later binds reuse
        // it.
        imageView.setImageBitmap(item.thumbnail)
    }

    private fun showLiveStream() {
        gifView.visibility = View.GONE
        imageView.visibility = View.GONE
        liveStreamView.visibility = View.VISIBLE
    }

    private fun showVideo(item: ImagePreviewItem.VideoItem) {
        gifView.visibility = View.GONE
        imageView.visibility = View.VISIBLE
        playButton.visibility = View.VISIBLE
        liveStreamView.visibility = View.GONE

        liveStreamView.visibility = View.GONE
        // The thumbnail is rebuilt on every bind; a null result leaves the image view empty.
        imageView.setImageBitmap(item.getVideoThumbnail())
    }
}
