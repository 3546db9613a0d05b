/*
 * Models the rows of a member directory list as a member entry or a text header, and maps member
 * search responses into those rows. A first response becomes one header followed by one member row
 * per item. A later page is appended after the cached rows without a new header. The diff callback
 * matches rows by itemId and compares contents with data-class equality, so a list adapter can
 * tell moved rows from changed ones.
 */
package app.members.directory

import androidx.recyclerview.widget.DiffUtil
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.repository.members.model.entity.MembersSearchItem
import uk.co.valroro.disciple.core.repository.members.model.entity.MembersSearchResponse

/**
 * itemId is the identity used when diffing: a Member takes its friend's id and a Header takes its
 * message, so two headers with the same text count as the same row.
 */
sealed class DirectoryItem(val itemId: String) {

    data class Member(
        val friend: Friend,
        val title: String,
        val subtitle: String?
    ) : DirectoryItem(friend.id)

    data class Header(val message: String) : DirectoryItem(message)

    object DirectoryItemDiff : DiffUtil.ItemCallback<DirectoryItem>() {
        override fun areContentsTheSame(oldItem: DirectoryItem, newItem: DirectoryItem): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: DirectoryItem, newItem: DirectoryItem): Boolean {
            return oldItem.itemId == newItem.itemId
        }
    }

    class DirectoryItemMapper {

        /**
         * An empty item list gives an empty result with no header, so a search with no matches
         * shows no rows at all.
         */
        fun toDirectoryItems(response: MembersSearchResponse): List<DirectoryItem> =
            response.data.items.let { items ->
                if (items.isEmpty()) {
                    emptyList()
                } else {
                    listOf(
                        listOf(Header(response.searchDescription)),
                        items.map { toDirectoryItem(it) }
                    ).flatten()
                }
            }

        /**
         * Rows are only concatenated: no header is added and duplicate ids are kept, so the cache
         * must hold the first page with its header at index 0.
         */
        fun mergeWithCache(response: MembersSearchResponse, cachedItems: List<DirectoryItem>) =
            listOf(
                cachedItems,
                response.data.items.map { toDirectoryItem(it) }
            ).flatten()

        fun toDirectoryItem(item: MembersSearchItem): DirectoryItem =
            Member(
                friend = item.friend,
                title = item.title,
                subtitle = item.shortSubtitle
            )
    }
}
