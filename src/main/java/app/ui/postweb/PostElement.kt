/*
 * Base type for the rows of one post page; its diff callback lets a list adapter tell which rows
 * changed.
 */
package app.ui.postweb

import androidx.recyclerview.widget.DiffUtil

sealed class PostElement(private val postId: String) {
    open fun getPostId() = postId

    object DiffCallback : DiffUtil.ItemCallback<PostElement>() {
        /**
         * Identity is class plus post id, so a header and a web row of one post differ, while two
         * image rows of one post match.
         */
        override fun areItemsTheSame(oldItem: PostElement, newItem: PostElement) =
            oldItem::class == newItem::class && oldItem.getPostId() == newItem.getPostId()

        override fun areContentsTheSame(oldItem: PostElement, newItem: PostElement) = oldItem == newItem
    }
}
