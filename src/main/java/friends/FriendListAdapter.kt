/*
 * Builds the endless list adapter for friend rows, pairing a shimmer loading row and a fixed item
 * layout with an empty layout chosen by the caller. Each custom view holder receives the messaging
 * flag and the click callback.
 */
package friends

import android.view.View
import app.ui2.EndlessListAdapter
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.odins.R

class FriendListAdapter(
  val onClick: (Friend, Int) -> Unit,
  emptyLayout: Int,
  val messagingEnabled: Boolean
) : EndlessListAdapter(
  emptyListLayout = emptyLayout,
  loadingLayout = R.layout.shimmer_item_friends_and_followings,
  listItemLayout = R.layout.item_friends_and_followings
) {

  override fun createCustomViewHolder(view: View, viewType: Int): BaseEndlessListViewHolder2 =
    FriendViewHolder(view, messagingEnabled, onClick)

}
