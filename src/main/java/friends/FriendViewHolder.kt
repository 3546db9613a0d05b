/*
 * Binds one Friend to a list row, showing the name, the avatar and, when showButtons is set, a
 * status label chosen by the friend's relationship. Views are looked up lazily from the row root.
 * The init block wires both click listeners once, and they read the friend stored by the last
 * bindFriend call, so taps before any bind do nothing. A tap on the buttons area for an outgoing
 * request reports the friend and switches the row to its progress state.
 */
package friends

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import app.glide.ImageLoader
import model.Identifiable
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.odins.R

class FriendViewHolder(root: View,
                       val showButtons: Boolean,
                       val onClick: (Friend, Int) -> Unit) : BaseEndlessListViewHolder2(root) {

    private val rootView: View = root

    val name: TextView by lazy { rootView.findViewById<TextView>(R.id.name) }
    val avatar: ImageView by lazy { rootView.findViewById<ImageView>(R.id.avatar) }
    val buttonsLayout: RelativeLayout by lazy { rootView.findViewById<RelativeLayout>(R.id.buttons_layout) }
    val addFriend: TextView by lazy { rootView.findViewById<TextView>(R.id.add_friend) }
    val requestSent: TextView by lazy { rootView.findViewById<TextView>(R.id.request_sent) }
    val progressBar: ProgressBar by lazy { rootView.findViewById<ProgressBar>(R.id.progress_bar) }

    var friend: Friend? = null
        private set

    companion object {
        private val NICKNAME_IMAGE_SIZE_DP = 500f
    }

    init {
        // A tap anywhere on the row passes the bound friend with code 3.
        rootView.setOnClickListener { friend?.let { onClick(it, 3) } }
        buttonsLayout.setOnClickListener {
            friend?.let {
                // Only an outgoing request reacts here: onClick gets code 2, and the label gives
                // way to the progress bar until the next bind.
                when (it.relationship) {
                    Relationship.OUTGOING_FRIEND_REQUEST -> {
                        onClick(it, 2)
                        resetButtonState()
                    }
                    else -> Unit
                }
            }
        }
    }

    override fun bindCustomView(item: Identifiable, viewTypeItem: Any?) {
        // The item must be a Friend and viewTypeItem must be null, otherwise the casts throw
        // ClassCastException.
        bindFriend(item as Friend, viewTypeItem as Void?)
    }

    fun bindFriend(friend: Friend, attachment: Void?) {
        this.friend = friend
        name.text = friend.displayName
        // Clears the image of the earlier bind on this reused view before loading the new avatar,
        // passing the friend id parsed with toLong, which throws NumberFormatException on a
        // non-numeric id.
        ImageLoader.clear(avatar)
        ImageLoader.loadAvatar(friend.avatar, avatar, friend.id.toLong(), NICKNAME_IMAGE_SIZE_DP, ImageLoader.AvatarType.POST)

        if (!showButtons) {
            progressBar.visibility = View.GONE
            requestSent.visibility = View.GONE
            addFriend.visibility = View.GONE
        } else {
            // Both request states hide views with INVISIBLE, so the row keeps its space. No
            // relation and every other state collapse them with GONE.
            when (friend.relationship) {
                Relationship.NO_RELATION -> {
                    progressBar.visibility = View.GONE
                    requestSent.visibility = View.GONE
                    addFriend.visibility = View.GONE
                }
                Relationship.INCOMING_FRIEND_REQUEST -> {
                    requestSent.setText(R.string.user_friend_request_incoming)
                    progressBar.visibility = View.INVISIBLE
                    addFriend.visibility = View.INVISIBLE
                    requestSent.visibility = View.VISIBLE
                }
                Relationship.OUTGOING_FRIEND_REQUEST -> {
                    requestSent.setText(R.string.user_friend_requested)
                    progressBar.visibility = View.INVISIBLE
                    addFriend.visibility = View.INVISIBLE
                    requestSent.visibility = View.VISIBLE
                }
                else -> {
                    progressBar.visibility = View.GONE
                    requestSent.visibility = View.GONE
                    addFriend.visibility = View.GONE
                }
            }
        }
    }

    fun resetButtonState() {
        requestSent.visibility = View.INVISIBLE
        addFriend.visibility = View.INVISIBLE
        progressBar.visibility = View.VISIBLE
    }
}
