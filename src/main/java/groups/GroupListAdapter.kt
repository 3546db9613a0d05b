/*
 * Shows group entries in an endless list with two row layouts, passing row clicks to the supplied
 * callback. ItemTypeResolver gives each entry a view type, and setUnreadCounts stores unread post
 * counts and redraws the whole list. Those counts are handed to each GroupViewHolder just before
 * it binds.
 */
package groups

import android.annotation.SuppressLint
import app.pagelist.ListState
import app.ui2.BaseEndlessAdapter
import kotlin.reflect.KClass
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.disciple.core.deeplink.stats.NotificationCountData
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupListEntry
import uk.co.valroro.odins.R

class GroupListAdapter(
    private val onClick: (GroupListEntry, Int) -> Unit
) : BaseEndlessAdapter<GroupListEntry>(
    viewHolderTypes = listOf<Pair<Int, KClass<out BaseEndlessListViewHolder<GroupListEntry>>>>(
        R.layout.item_group to GroupViewHolder::class,
        R.layout.item_group_more_groups to GroupMoreViewHolder::class
    ), itemTypeResolver = ItemTypeResolver, onClick = onClick) {

    private var unreadCounts: Map<String, Int> = emptyMap()

    override fun onBindViewHolder(holder: BaseEndlessListViewHolder<GroupListEntry>, position: Int) {
        // The counts must be set before super binds, because GroupViewHolder.bind reads them to
        // fill the unread badge.
        if (holder is GroupViewHolder) {
            holder.unreadCounts = unreadCounts
        }

        super.onBindViewHolder(holder, position)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setUnreadCounts(data: NotificationCountData) {
        unreadCounts = data.unreadPostsData
        notifyDataSetChanged()
    }

    // No rows are shown while loading or after a failure
    override fun getItemCount(): Int {
        val itemCount = super.getItemCount()
        return when (state) {
            is ListState.Loading -> 0
            is ListState.Failed -> 0
            else -> itemCount
        }
    }

    /**
     * Returns 0 for GroupItem and 1 for GroupFooter, in the same order as the viewHolderTypes
     * list. The when has no else branch, so it compiles only because it covers every
     * GroupListEntry subtype.
     */
    private object ItemTypeResolver : (Int, GroupListEntry) -> Int {
        override fun invoke(position: Int, element: GroupListEntry) = when (element) {
            is GroupListEntry.GroupItem -> 0
            is GroupListEntry.GroupFooter -> 1
        }
    }
}
