/*
 * Lets the user pick friends from a list and keeps the picks in one list. Every
 * FriendSelectViewHolder gets a reference to that same list, so picks made in any row are seen by
 * the adapter and by its callers.
 */
package messaging

import android.annotation.SuppressLint
import android.view.View
import app.ui2.EndlessListAdapter
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.odins.R

internal class FriendSelectionAdapter(
    private val onMessageClick: (clicked: Friend?, position: Int) -> Unit
) : EndlessListAdapter(
    emptyListLayout = R.layout.empty_list_generic,
    loadingLayout = R.layout.empty_list_element_blank,
    listItemLayout = R.layout.item_new_conversation_member
) {
    /**
     * Shared with every holder and handed out by getSelectedFriends, so changes to it are visible
     * everywhere it is held.
     */
    private val selectedFriends: ArrayList<Friend> = arrayListOf()

    override fun createCustomViewHolder(view: View, viewType: Int): BaseEndlessListViewHolder2 {
        return FriendSelectViewHolder(view, onMessageClick, selectedFriends)
    }

    fun getSelectedFriendIds(): List<Long> {
        return selectedFriends.map { it.id.toLong() }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun removeFriend(friend: Friend) {
        // Matches by id, not by object, and removes only the first match; with no match, remove
        // gets null, nothing is removed, and the whole list still redraws.
        val selectedFriend = selectedFriends.firstOrNull { it.id == friend.id }
        selectedFriends.remove(selectedFriend)
        notifyDataSetChanged()
    }

    /**
     * Returns the live list itself, not a copy.
     */
    fun getSelectedFriends(): ArrayList<Friend> {
        return selectedFriends
    }
}
