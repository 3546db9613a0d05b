/*
 * Tells DiffUtil how to compare two HashtagItem lists. Two rows are the same item when the items
 * are equal, and their contents count as unchanged when their text matches, so no other field is
 * checked for content changes.
 */
package app.search.ui

import androidx.recyclerview.widget.DiffUtil
import uk.co.valroro.disciple.core.repository.hashtags.model.HashtagItem

class HashtagDiffCallback(
        private val oldList: List<HashtagItem>,
        private val newList: List<HashtagItem>
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            oldList[oldItemPosition] == newList[newItemPosition]

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            oldList[oldItemPosition].text == newList[newItemPosition].text


}
