/*
 * Shows member search results in an endless list, with every non-member row drawn as a section
 * header. The view type is the layout resource id itself: getItemViewType returns it and
 * inflateCustomItemLayout2 inflates it. createCustomViewHolder then picks FriendViewHolder for the
 * member layout and TitleViewHolder for everything else.
 */
package app.search.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui2.EndlessListAdapter
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.odins.R

class MemberSearchAdapter(
    private val memberClick: (item: Friend) -> Unit
) : EndlessListAdapter(
    R.layout.item_search_header, loadingLayout = R.layout.shimmer_item_friends_and_followings,
    listItemLayout = R.layout.item_search_member
) {

    private val memberViewType = R.layout.item_search_member
    private val headerViewType = R.layout.item_search_header

    override fun createCustomViewHolder(itemView: View, viewType: Int): BaseEndlessListViewHolder2 {
        if (viewType == memberViewType) {
            return FriendViewHolder(itemView, memberClick)
        }
        return TitleViewHolder(itemView)
    }

    override fun getItemViewType(position: Int): Int {
        // An empty list takes the base adapter's type, since indexing items there would throw.
        if (items.isEmpty()) return super.getItemViewType(position)
        return if (items[position] is SearchItem.MemberItem) {
            memberViewType
        } else {
            headerViewType
        }
    }

    override fun inflateCustomItemLayout2(context: Context, viewType: Int, parent: ViewGroup): View {
        return LayoutInflater.from(context).inflate(viewType, parent, false)
    }
}
