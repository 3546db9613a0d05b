/*
 * Lists Friend entries, binding every row with GroupMemberViewHolder, which receives the viewClick
 * callback to report the clicked friend and its position.
 */
package messaging

import android.view.View
import app.ui2.EndlessListAdapter
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.odins.R

internal class FriendListAdapter(
    val viewClick: (clicked: Friend, position: Int) -> Unit
) : EndlessListAdapter(
    emptyListLayout = R.layout.empty_list_element_blank,
    loadingLayout = R.layout.shimmer_item_friends_and_followings,
    listItemLayout = R.layout.group_info_member_item_extended
) {

        /**
         * Every view type gets the same kind of holder.
         */
        override fun createCustomViewHolder(view: View, viewType : Int): BaseEndlessListViewHolder2 {
            return GroupMemberViewHolder(view, viewClick)
        }


}
