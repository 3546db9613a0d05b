/*
 * Lists followed hashtags with a thumbnail, text and post count, and lets the user open one or
 * unfollow it after a confirm dialog. The adapter owns a mutable list of items. setItems replaces
 * the whole list and removeHashtag drops one entry by its text. Both methods diff a snapshot of
 * the old list against the current one, so RecyclerView receives only the row changes.
 */
package app.search.ui

import android.content.DialogInterface
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import dialogs.showConfirmDialog
import app.glide.ImageLoader
import app.glide.ImageScaleType
import uk.co.valroro.odins.R.id as ViewIds
import app.ui3.inflateLayout
import uk.co.valroro.disciple.core.repository.hashtags.model.HashtagItem
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.text.DTextView
import uk.co.valroro.view.CropImageView

class HashtagFollowingAdapter(
        private val unfollowClick: (HashtagItem) -> Unit,
        private val itemClicked: (HashtagItem) -> Unit
) : RecyclerView.Adapter<HashtagFollowingAdapter.HashtagFollowingViewHolder>() {

    /**
     * getItemCount and onBindViewHolder read this list. It changes only in setItems and
     * removeHashtag, and both notify the adapter through DiffUtil.
     */
    private val items = mutableListOf<HashtagItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HashtagFollowingViewHolder {
        val view = parent.inflateLayout(R.layout.item_hashtag_following_item)
        return HashtagFollowingViewHolder(view)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: HashtagFollowingViewHolder, position: Int) {
        val item = items[position]

        holder.tagText.text = item.text
        holder.countText.text = holder.countText.context.getString(R.string.number_of_posts, item.count)

        // The loading state is reset on every bind, because a recycled holder may still show the
        // spinner from an unfollow confirmed on another row.
        holder.progressBar.visibility = GONE
        holder.removeIcon.visibility = VISIBLE

        holder.imageView.run {
            ImageLoader.clear(this)
            ImageLoader.loadThumb(item.thumbnailUrl, this, ImageScaleType.PLAIN)
        }

        // The listeners are set again on every bind so that they capture this row's item.
        holder.unfollowButton.setOnClickListener {
            showUnfollowDialog(holder, item)
        }
        holder.itemView.setOnClickListener {
            itemClicked(item)
        }
    }

    private fun showUnfollowDialog(holder: HashtagFollowingViewHolder, item: HashtagItem) {
        with(holder.itemView.context) {
            val message = getString(R.string.hashtag_unfollow_dialog_desc, item.text)
            // Confirming only swaps the icon for the progress bar and calls unfollowClick. The
            // list itself is not changed here, so the row stays until removeHashtag or setItems
            // runs.
            showConfirmDialog(null,
                    message = message,
                    positiveText = getString(R.string.hashtag_unfollow),
                    onConfirm = { dialog, which ->
                        holder.removeIcon.visibility = GONE
                        holder.progressBar.visibility = VISIBLE
                        unfollowClick(item)
                    }
            )
        }
    }

    fun setItems(data: List<HashtagItem>) {
        // The snapshot is needed because items is cleared in place. Without it, the diff would
        // compare the new list with itself and dispatch no updates.
        val oldItems = items.toList()
        this.items.clear()
        this.items.addAll(data)
        // Passing true makes DiffUtil detect moved items as well.
        DiffUtil.calculateDiff(HashtagDiffCallback(oldItems, this.items), true).dispatchUpdatesTo(this)
    }

    fun removeHashtag(hashtag: String) {
        val oldItems = items.toList()
        // Only the first item whose text equals hashtag is removed. If none matches, the method
        // returns without dispatching any update.
        val newItems = items.firstOrNull { it.text == hashtag } ?: return
        items.remove(newItems)

        DiffUtil.calculateDiff(HashtagDiffCallback(oldItems, this.items), true).dispatchUpdatesTo(this)
    }

    class HashtagFollowingViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val root = v
        val removeIcon: ImageView = v.findViewById(ViewIds.remove_icon)
        var progressBar: ProgressBar = v.findViewById(ViewIds.bar)
        var unfollowButton: RelativeLayout = v.findViewById(ViewIds.btn_unfollow)
        val tagText: TextView = v.findViewById<DTextView>(ViewIds.hashtag_follwoing_tag)
        val countText: TextView = v.findViewById<DTextView>(ViewIds.hashtag_follwoing_count)
        val imageView: CropImageView = v.findViewById(ViewIds.hashtag_follwoing_image)
    }
}
