/*
 * Shows directory rows in a RecyclerView and lets DirectoryItemDiff work out row changes when a
 * new list is submitted. The view type depends only on position: row 0 gets the header layout and
 * every other row gets the member layout. Binding then checks the item's subclass against the
 * holder's type and does nothing when they differ. The list must therefore start with a Header
 * followed only by Members, which is the order toDirectoryItems produces. Each member bind
 * rebuilds the avatar view model, sets the text and button visibility, and reattaches the click
 * callbacks.
 */
package app.members.directory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.glide.ImageLoader
import app.members.directory.DirectoryItem.DirectoryItemDiff
import app.ui3.setGone
import avatar.AvatarWidgetListener
import avatar.AvatarWidgetViewModel
import clicks.bind as click
import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.odins.R
import uk.co.valroro.widgets.avatar.AvatarWidget

class MemberDirectoryAdapter(
    private val owner: LifecycleOwner,
    private val onProfileClicked: (DirectoryItem) -> Unit,
    private val onMessageClicked: (DirectoryItem) -> Unit
) : ListAdapter<DirectoryItem, RecyclerView.ViewHolder>(DirectoryItemDiff) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // getItemViewType only returns the two constants below, so the else branch throws
        // IllegalStateException only for a view type from outside this adapter.
        return when (viewType) {
            TYPE_HEADER -> HeaderViewHolder(layoutInflater.inflate(R.layout.item_member_directory_header, parent, false))
            TYPE_MEMBER -> MemberViewHolder(
                root = layoutInflater.inflate(R.layout.item_member_directory, parent, false),
                owner = owner,
                onProfileClicked = onProfileClicked,
                onMessageClicked = onMessageClicked
            )
            else -> error("Not supported view type".toString())
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // If a Member lands at position 0 or a Header lands anywhere else, neither inner when
        // matches, and the row keeps whatever the recycled holder showed before.
        when (val item = getItem(position)) {
            is DirectoryItem.Member -> {
                when (holder) {
                    is MemberViewHolder -> holder.bind(item)
                }
            }

            is DirectoryItem.Header -> {
                when (holder) {
                    is HeaderViewHolder -> holder.bind(item)
                }
            }
        }
    }

    // The first row is always treated as the header
    override fun getItemViewType(position: Int) =
        if (position == 0) TYPE_HEADER else TYPE_MEMBER

    /**
     * Holds the adapter's callbacks so that avatar, row and button clicks can report the item that
     * was bound last.
     */
    class MemberViewHolder(
        val root: View,
        val owner: LifecycleOwner,
        val onProfileClicked: (DirectoryItem) -> Unit,
        val onMessageClicked: (DirectoryItem) -> Unit
    ) : RecyclerView.ViewHolder(root) {

        /**
         * The lazy views are looked up once per holder on first access and reused whenever the
         * holder is recycled.
         */
        val memberName by lazy { root.findViewById<TextView>(R.id.member_name) }
        val memberTitle by lazy { root.findViewById<TextView>(R.id.member_title) }
        val avatarWidget: AvatarWidget by lazy {
            root.findViewById(R.id.member_avatar)
        }
        val messageButton by lazy { root.findViewById<View>(R.id.btnMessage) }

        fun bind(item: DirectoryItem.Member) {

            // Only the first badge is shown; with no badges this is null, so the badge name and
            // URL passed to update below are null too.
            val badge = item.friend.badges.getOrNull(0)

            // A new view model is made and bound to the owner's lifecycle on every bind, so an
            // avatar click reaches onProfileClicked with the current item.
            val vm = AvatarWidgetViewModel(object : AvatarWidgetListener {
                override fun onAvatarClicked(avatarWidgetVm: AvatarWidgetViewModel) {
                    onProfileClicked(item)
                }
            })
            avatarWidget.bind(owner, vm)

            avatarWidget.badgeImageSize = 16
            avatarWidget.badgePadding = 4
            avatarWidget.verifiedMarkSize = 28

            val userId = item.friend.id

            // The avatar URL is requested for a 200 dp display size.
            val avatarUrl = ImageLoader.AvatarUrlDefaults.avatarUrl(item.friend.avatar, avatarDp = 200f)

            val badgeName = badge?.name
            val badgeImageUrl = badge?.svgUrl
            val isVerified = item.friend.verified

            // The arguments are positional, in the order id, avatar URL, badge name, badge URL and
            // verified flag, with the POST placeholder type.
            vm.update(userId,avatarUrl,badgeName,badgeImageUrl,isVerified,placeHolderId = ImageLoader.AvatarType.POST)

            memberName.text = item.title
            memberTitle.text = item.subtitle
            // true is passed to setGone for every relationship other than FRIEND.
            messageButton.setGone(item.friend.relationship != Relationship.FRIEND)
            // The listeners are set again on each bind so that a recycled holder reports its new
            // item, not the old one.
            messageButton.click { onMessageClicked(item) }
            root.click { onProfileClicked(item) }
        }

    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val label by lazy { itemView.findViewById<TextView>(R.id.label) }

        /**
         * A header only shows its message and has no click handling.
         */
        fun bind(item: DirectoryItem.Header) {
            label.text = item.message
        }
    }

    /**
     * These constants are the view type ids that getItemViewType returns and onCreateViewHolder
     * switches on.
     */
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_MEMBER = 1
    }
}
