/*
 * Binds one row of a friend picker: the friend's avatar, display name and an icon showing whether
 * that friend is picked. Selection is kept in the caller's selectedItems list, which this holder
 * reads and changes in place, and friends are matched by id rather than by object identity.
 * Tapping the row adds or removes the bound friend, swaps the icon and then reports the change
 * through viewClick. Taps before the first bind do nothing, because selectedFriend is still null.
 */
package messaging

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.glide.ImageLoader
import clicks.bind as click
import model.Identifiable
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.odins.R

class FriendSelectViewHolder(
        rootView: View,
        private val viewClick: (Friend, Int) -> Unit,
        private val selectedItems: ArrayList<Friend>) : BaseEndlessListViewHolder2(rootView) {

    /**
     * Codes passed as the second argument of viewClick, telling the caller which way the selection
     * went.
     */
    companion object {
        const val VIEW_SELECT = 2
        const val VIEW_DESELECT = 3
    }

    val avatar: ImageView by lazy { itemView.findViewById<ImageView>(R.id.avatar) }
    val nameView: TextView by lazy { itemView.findViewById<TextView>(R.id.name) }
    private val selectView: ImageView by lazy { itemView.findViewById<ImageView>(R.id.select) }

    var selectedFriend: Friend? = null
        private set

    /**
     * The icon is swapped here, without a rebind, so the row updates at once. The list is always
     * changed before viewClick runs, so the callback sees the new selection.
     */
    init {
        rootView.click {
            selectedFriend?.let { friend ->
                if (isSelected()) {
                    removeSelectedFriend()
                    selectView.setImageResource(R.drawable.icon_friend_add)
                    viewClick.invoke(friend, VIEW_DESELECT)
                } else {
                    // No duplicate check is needed, because this branch is reached only when no
                    // item with this id is in the list.
                    selectedItems.add(friend)
                    selectView.setImageResource(R.drawable.ic_baseline_cancel_24px)
                    viewClick.invoke(friend, VIEW_SELECT)
                }
            }
        }
    }

    private fun bindFriend(element: Friend, v: Void?) {
        selectedFriend = element

        ImageLoader.load(element.avatar, avatar, element.id.toLong(), 300f)
        nameView.text = element.displayName
        // The icon is worked out from the shared list, so a recycled row shows the current
        // selection of whichever friend it now holds.
        selectView.setImageResource(if (isSelected()) R.drawable.ic_baseline_cancel_24px
            else R.drawable.icon_friend_add)
    }

    fun removeSelectedFriend() {
        // Only the first entry with a matching id is removed.
        val index = selectedItems.indexOfFirst { it.id == selectedFriend?.id }
        if (index >= 0) {
            selectedItems.removeAt(index)
        }
    }

    fun isSelected(): Boolean {
        val index = selectedItems.indexOfFirst { it.id == selectedFriend?.id }
        return index >= 0
    }

    /**
     * The payload must be null, because any other payload fails the cast to Void?.
     */
    override fun bindCustomView(item: Identifiable, payload: Any?) = bindFriend(item as Friend, payload as Void?)
}
