/*
 * Renders one message row in a conversation. The caller's predicates decide, message by message,
 * whether the avatar, the sender name, the timestamp and the divider are shown. The senderVisible
 * flag, set through setSenderVisible, is read both when binding and when the avatar is tapped. A
 * row tap reports VIEW_ITEM, and an avatar tap reports VIEW_AVATAR only when isIncomingAvatarShown
 * holds.
 */
package messaging

import android.text.util.Linkify
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.glide.ImageLoader
import app.media.formatRelativeTime
import clicks.bind as click
import model.Identifiable
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage
import uk.co.valroro.odins.R

class MessageViewHolder(
        rootView: View,
        val viewClick: (ConversationMessage, Int) -> Unit,
        private val shouldDisplayTimestamp: (ConversationMessage) -> Boolean,
        private val shouldDisplayPadding: (ConversationMessage) -> Boolean,
        private val shouldDisplayAvatar: (ConversationMessage) -> Boolean) : BaseEndlessListViewHolder2(rootView) {

    companion object {
        const val VIEW_ITEM = 1
        const val VIEW_AVATAR = 4
    }

    private val itemRoot = rootView

    var currentMessage: ConversationMessage? = null

    private var senderVisible = false

    /**
     * The avatar and sender views are typed as nullable and are always reached through safe calls,
     * so a layout without them still binds.
     */
    private val avatarView: ImageView? by lazy { itemView.findViewById<ImageView>(R.id.avatar) }
    private val senderView: TextView? by lazy { itemView.findViewById<TextView>(R.id.sender) }
    private val contentView: TextView by lazy { itemView.findViewById<TextView>(com.appsflyer.R.id.content) }
    private val timestampView: TextView by lazy { itemView.findViewById<TextView>(R.id.timestamp) }
    private val dividerView: View by lazy { itemView.findViewById<View>(R.id.divider) }

    init {
        rootView.click {
            currentMessage?.let {
                viewClick.invoke(it, VIEW_ITEM)
            }
        }

        avatarView?.click {
            currentMessage?.let {
                if (isIncomingAvatarShown()) {
                    viewClick.invoke(it, VIEW_AVATAR)
                }
            }
        }
    }

    private fun bindMessage(element: ConversationMessage, v: Void?) {
        currentMessage = element

        avatarView?.let { ImageLoader.load(element.author.avatar, it, element.author.id.toLong(), 300f) }
        // INVISIBLE, unlike GONE, keeps the avatar's space in the layout when it is hidden.
        avatarView?.visibility = if (shouldDisplayAvatar.invoke(element)) View.VISIBLE else View.INVISIBLE
        // The sender name needs two things: the avatar predicate must be true and senderVisible
        // must be set. If either is false, the name is removed from the layout.
        senderView?.visibility = if (shouldDisplayAvatar.invoke(element) && senderVisible)
            View.VISIBLE else View.GONE
        senderView?.text = element.author.displayName

        contentView.text = element.content
        // Links take the body text colour, and this is set before Linkify.ALL turns web addresses,
        // emails, phone numbers and map addresses into links.
        contentView.setLinkTextColor(contentView.currentTextColor)
        Linkify.addLinks(contentView, Linkify.ALL)

        timestampView.visibility = if (shouldDisplayTimestamp.invoke(element)) View.VISIBLE else View.GONE
        timestampView.text = element.sentAt.formatRelativeTime()

        dividerView.visibility = if (shouldDisplayPadding.invoke(element)) View.VISIBLE else View.GONE
    }

    /**
     * The result is true only when a message is bound, its author's relationship is not SELF, the
     * avatar predicate holds and senderVisible is set. For example, a message the user sent always
     * gives false.
     */
    fun isIncomingAvatarShown(): Boolean {
        if (currentMessage == null) return false
        val notSelf = currentMessage?.author?.relationship != Relationship.SELF
        // This line is reached only after the null check above, so the !! follows that check.
        val displayAvatar = shouldDisplayAvatar.invoke(currentMessage!!)
        return notSelf && displayAvatar && senderVisible
    }

    /**
     * Setting the flag does not redraw the row. The sender view changes on the next bind, but
     * avatar clicks read the new value at once.
     */
    fun setSenderVisible(visible: Boolean) {
        senderVisible = visible
    }

    /**
     * The item must be a ConversationMessage and the payload must be null, or the casts throw.
     */
    override fun bindCustomView(item: Identifiable, payload: Any?) = bindMessage(item as ConversationMessage, payload as Void?)
}
