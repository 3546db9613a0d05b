/*
 * Binds one group member row: it loads the friend's avatar at size 200 with the POST avatar type
 * and sets the display name. It also hides the approve and add-friend layouts. Tapping the row
 * reports the bound member to viewClick with VIEW_ITEM, and a tap before the first bind does
 * nothing.
 */
package messaging

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.glide.ImageLoader
import clicks.bind as click
import model.Identifiable
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.odins.R

class GroupMemberViewHolder(
        rootView: View,
        val viewClick: (Friend, Int) -> Unit) : BaseEndlessListViewHolder2(rootView) {

    companion object {
        const val VIEW_ITEM = 1
    }

    val itemRoot = rootView
    var currentMember: Friend? = null
        private set

    val memberName: TextView by lazy { itemRoot.findViewById<TextView>(R.id.group_info_member_name) }
    val memberAvatar: ImageView by lazy { itemRoot.findViewById<ImageView>(R.id.group_info_member_avatar) }
    val approveLayout: RelativeLayout by lazy { itemRoot.findViewById<RelativeLayout>(R.id.approveLayout) }
    val addFriendLayout: RelativeLayout by lazy { itemRoot.findViewById<RelativeLayout>(R.id.addFriendLayout) }

    init {
        rootView.click {
            currentMember?.let {
                viewClick.invoke(it, VIEW_ITEM)
            }
        }
    }

    private fun bindMember(element: Friend, v: Void?) {
        currentMember = element

        ImageLoader.load(element.avatar, memberAvatar, element.id.toLong(), 200f, ImageLoader.AvatarType.POST)
        memberName.text = element.displayName
        // Both layouts are hidden on every bind, so this holder never shows them, even in a
        // recycled row.
        approveLayout.visibility = View.GONE
        addFriendLayout.visibility = View.GONE
    }

    /**
     * The item must be a Friend and the payload must be null, or the casts throw.
     */
    override fun bindCustomView(item: Identifiable, payload: Any?) = bindMember(item as Friend, payload as Void?)
}
