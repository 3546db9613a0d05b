/*
 * Shows attachment previews in a RecyclerView. The adapter owns the item list, sizes each tile as
 * a square by the item's kind, and wires every holder's cancel button to removeItem, which updates
 * the list and then tells the owner through cancelListener.
 */
package app.wall.preview

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import mention.dpToPx
import uk.co.valroro.odins.R

class ImagePreviewAdapter(
    private val cancelListener: ((imagePreviewItem: ImagePreviewItem) -> Unit)
) : RecyclerView.Adapter<ImagePreviewViewHolder>() {

    val items = mutableListOf<ImagePreviewItem>()
    var imageWidth = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImagePreviewViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_image_preview, parent, false)

        // Live-stream tiles are a fixed 76dp square; others take 20 percent of the screen width
        // minus twice imageWidth, e.g. a 1080px screen with imageWidth 40 gives (1080 - 80) * 20 /
        // 100 = 200px. imageWidth is read only when a holder is created.
        if (viewType == 1) {
            view.layoutParams.width = parent.dpToPx(76).toInt()
            view.layoutParams.height = view.layoutParams.width
        } else {

            view.layoutParams.width =
                (view.context.resources.displayMetrics.widthPixels - imageWidth * 2) * 20 / 100
            view.layoutParams.height = view.layoutParams.width
        }
        return ImagePreviewViewHolder(view) { removeItem(it) }
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // Type 1 is used only for live streams; every other kind is 2, matching the sizing branch
        // above.
        return if (items[position] is ImagePreviewItem.LiveStreamItem) 1 else 2
    }

    override fun onBindViewHolder(holder: ImagePreviewViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * An image joins the images already attached (up to the editor's five); any other item, or an
     * image after a GIF or video, replaces the whole list with that one item.
     */
    fun addPreviewItem(imagePreviewItem: ImagePreviewItem) {
        val images = items.filter { it is ImagePreviewItem.ImageItem }

        // The all-images test also holds for an empty list, so the first image is appended rather
        // than replacing.
        if (images.size == items.size && imagePreviewItem is ImagePreviewItem.ImageItem) {
            appendItem(imagePreviewItem)
        } else {
            replaceItems(imagePreviewItem)
        }
    }

    private fun appendItem(item: ImagePreviewItem) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    private fun removeItem(item: ImagePreviewItem) {
        // The index is taken before removal so notifyItemRemoved gets the old position; these
        // items don't override equals, so the match is by identity.
        val index = items.indexOf(item)
        items.remove(item)
        notifyItemRemoved(index)
        cancelListener.invoke(item)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun replaceItems(item: ImagePreviewItem) {
        // Every old row is gone and the count may shrink, so the whole list is refreshed instead
        // of single-item notifications.
        items.clear()
        items.add(item)
        notifyDataSetChanged()
    }

}
