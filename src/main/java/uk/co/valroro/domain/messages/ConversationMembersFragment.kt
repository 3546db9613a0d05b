/*
 * Shows a fixed list of conversation members, and tapping one opens that friend's account screen.
 * createArguments packs the members as a Parcelable array under "MEMBERS". onCreateView reads that
 * key back, casts each element to Friend and hands the list to the adapter as
 * ListState.Refreshing. The fragment therefore needs those arguments before its view is created.
 */
package uk.co.valroro.domain.messages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.fragment.ListFragment
import app.media.NavigationHandler
import messaging.FriendListAdapter
import app.pagelist.ListState
import app.ui.share.ScreenConfig
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.odins.R

class ConversationMembersFragment : ListFragment() {

    override fun getLayoutResId() = R.layout.fragment_chat_members
    override fun getScreenConfig(): ScreenConfig = ScreenConfig.forTitle("Members")

    companion object {
        // Build this fragment's arguments with this method: onCreateView throws if they are absent
        // or lack the "MEMBERS" array.
        fun createArguments(members: List<Friend>): Bundle {
            val args = Bundle()
            args.putParcelableArray("MEMBERS", members.toTypedArray())
            return args
        }
    }

    /**
     * The tap position is ignored; only the friend is used.
     */
    private val adapter = FriendListAdapter { friend, position ->
      openFriendAccount(friend)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The cast fails if "MEMBERS" is missing, and each element must be a Friend or the map
        // throws.
        val members = (requireArguments().getParcelableArray("MEMBERS") as Array<*>).map { it as Friend }
        adapter.submitList(ListState.Refreshing(members))
        recyclerView?.adapter = adapter
        return view
    }

    override fun getLayoutMode() = View.GONE

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun openFriendAccount(friend: Friend){
        // The friend's id is converted to Long, and the display name is passed along with the id.
        NavigationHandler.create(requireActivity()).startFriendAccountActivity(friend.id.toLong(),false,friend.displayName)
    }

}
