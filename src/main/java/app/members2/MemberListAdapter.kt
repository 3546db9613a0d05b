/*
 * Maps each MemberListItem to a holder by channel and wires the row's buttons to the fragment's
 * onItemClick callback with an action code. Holders keep the element they last bound in item and
 * read it when clicked, so listeners are set once in init and survive recycling. The adapter's own
 * flag decides, on each bind, whether member rows may offer cancelling a sent request.
 */
package app.members2

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import adapter.EndlessListAdapter
import app.glide.ImageLoader
import clicks.bind
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.odins.R

/**
 * The members list (MembersFragment): member rows, membership request rows (approve / decline) and
 * the two section headers. Clicks report the row's item with the action the fragment handles: 0
 * opens the profile, 1 approves and 2 declines a request, 4 cancels a friend request sent to the
 * member (offered only when friends and messaging are enabled).
 */
class MemberListAdapter(
    private val friendsAndMessagingEnabled: Boolean,
    override val onItemClick: (MemberListItem, Int) -> Unit
) : EndlessListAdapter<MemberListItem>(
    R.layout.item_member_list_empty to EmptyViewHolder::class,
    listOf(
        R.layout.item_member to MemberViewHolder::class,
        R.layout.item_member to RequestViewHolder::class,
        R.layout.item_member_header to HeaderViewHolder::class
    )
) {

    /**
     * The channel number equals the holder's position in the list handed to EndlessListAdapter:
     * members 0, requests 1, both header kinds 2.
     */
    override fun channelOf(position: Int, item: MemberListItem): Int = when (item) {
        is MemberListItem.MemberItem -> 0
        is MemberListItem.MemberRequestItem -> 1
        MemberListItem.MembersHeaderItem, MemberListItem.RequestHeaderItem -> 2
    }

    /**
     * The flag is set ahead of the base binding so MemberViewHolder.bind already sees it; other
     * holders are left alone.
     */
    override fun onBindViewHolder(holder: BaseEndlessListViewHolder<*>, position: Int) {
        (holder as? MemberViewHolder)?.cancelRequestEnabled = friendsAndMessagingEnabled
        super.onBindViewHolder(holder, position)
    }

    class EmptyViewHolder(root: View, listener: (MemberListItem, Int) -> Unit) : BaseEndlessListViewHolder<MemberListItem>(root, listener)

    class HeaderViewHolder(private val root: View, listener: (MemberListItem, Int) -> Unit) : BaseEndlessListViewHolder<MemberListItem>(root, listener) {
        /**
         * The layout's root must be a TextView; any element other than RequestHeaderItem shows the
         * members header.
         */
        override fun bind(element: MemberListItem) {
            (root as TextView).setText(if (element == MemberListItem.RequestHeaderItem) R.string.members_requests_header else R.string.members_header)
        }
    }

    /** Name and avatar of a member; the row opens the profile. */
    open class PersonViewHolder(val root: View, listener: (MemberListItem, Int) -> Unit) : BaseEndlessListViewHolder<MemberListItem>(root, listener) {
        protected var item: MemberListItem? = null
        protected val firstButton: TextView = root.findViewById(R.id.member_action_first)
        protected val secondButton: TextView = root.findViewById(R.id.member_action_second)

        init {
            // Tapping the row reports ACTION_FRIEND_INFO with the last bound item; before the
            // first bind, item is null and the tap is ignored.
            root.bind { item?.let { listener(it, ACTION_FRIEND_INFO) } }
        }

        fun bindPerson(element: MemberListItem, person: Friend) {
            item = element
            root.findViewById<TextView>(R.id.member_name).text = person.displayName
            // A member id that does not parse as a Long is passed as 0.
            ImageLoader.loadAvatar(person.avatar, root.findViewById<ImageView>(R.id.member_avatar), person.id.toLongOrNull() ?: 0L, 48f)
        }
    }

    class MemberViewHolder(root: View, listener: (MemberListItem, Int) -> Unit) : PersonViewHolder(root, listener) {
        var cancelRequestEnabled = false

        init {
            firstButton.setText(R.string.members_cancel_request)
            firstButton.bind { item?.let { listener(it, ACTION_CLOSE) } }
            // Member rows never use the second button.
            secondButton.visibility = View.GONE
        }

        override fun bind(element: MemberListItem) {
            // channelOf sends only MemberItem to channel 0, so this cast holds for the rows routed
            // here.
            val friend = (element as MemberListItem.MemberItem).friend
            bindPerson(element, friend)
            val requestSent = friend.relationship == Relationship.OUTGOING_FRIEND_REQUEST
            // The button is visible only when cancelling is enabled and the relationship is
            // OUTGOING_FRIEND_REQUEST. For example, an existing friend gets no button, and neither
            // does any member while the flag is false.
            firstButton.visibility = if (cancelRequestEnabled && requestSent) View.VISIBLE else View.GONE
        }
    }

    class RequestViewHolder(root: View, listener: (MemberListItem, Int) -> Unit) : PersonViewHolder(root, listener) {
        init {
            firstButton.setText(R.string.members_approve)
            firstButton.bind { item?.let { listener(it, ACTION_ADMIN_APPROVE) } }
            secondButton.setText(R.string.members_decline)
            secondButton.bind { item?.let { listener(it, ACTION_ADMIN_DECLINE) } }
        }

        override fun bind(element: MemberListItem) {
            // The person shown is the user who made the membership request, and both approve and
            // decline are visible on every bind.
            bindPerson(element, (element as MemberListItem.MemberRequestItem).membershipRequest.user)
            firstButton.visibility = View.VISIBLE
            secondButton.visibility = View.VISIBLE
        }
    }

    companion object {
        // The action numbers MembersFragment.elementClicked dispatches on.
        const val ACTION_FRIEND_INFO = 0
        const val ACTION_ADMIN_APPROVE = 1
        const val ACTION_ADMIN_DECLINE = 2
        const val ACTION_CLOSE = 4
    }
}
