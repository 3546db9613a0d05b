/*
 * Binds one conversation row in an endless list. The row shows a party badge with its member
 * count, the other user's avatar, or a placeholder. It also shows a last-message preview (prefixed
 * in party chats), the participants text, an unread marker and the relative time of the last
 * message. Each bind stores the conversation so the click listener set up in init can report it.
 */
package messaging

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.glide.ImageLoader
import model.Identifiable
import app.media.formatRelativeTime
import app.ui.attrs.getCustomThemeFromContext
import clicks.bind
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationListItem
import uk.co.valroro.odins.R

class ConversationViewHolder(rootView: View, private val viewClick: (item: Conversation, position: Int) -> Unit) : BaseEndlessListViewHolder2(rootView) {
    /**
     * Written on each bind and read by the click listener. It stays null before the first bind and
     * when the bound item has a null conversation.
     */
    var conversation: Conversation? = null
        private set
    /**
     * Compared with the last message's author in party conversations, so set it before binding to
     * get the "you" preview.
     */
    var currentUserId: String = ""

    private val avatar: ImageView by lazy { itemView.findViewById<ImageView>(R.id.avatar_single) }
    private val partyView: View by lazy { itemView.findViewById<View>(R.id.avatar_party) }
    private val partyCountView: TextView by lazy { itemView.findViewById<TextView>(R.id.party_count) }
    private val participantsView: TextView by lazy { itemView.findViewById<TextView>(R.id.participants) }
    private val lastMessageView: TextView by lazy { itemView.findViewById<TextView>(R.id.last_message) }
    private val newMessagesView: View by lazy { itemView.findViewById<View>(R.id.new_messages) }
    private val timestampView: TextView by lazy { itemView.findViewById<TextView>(R.id.fm_conv_timestamp) }

    init {
        rootView.bind {
            // Clicks before any conversation is bound do nothing.
            this.conversation?.let {
                viewClick(it, 1)
            }
        }
    }

    override fun bindCustomView(element: Identifiable, vState: Any?) {
        // Throws ClassCastException if the element is not a ConversationListItem.
        bindConversation(element as ConversationListItem, vState as Void?)
    }

    @Suppress("UNUSED_PARAMETER")
    fun bindConversation(element: ConversationListItem, vState: Void?) {
        // Only the ConversationItem subtype is accepted; any other subtype throws
        // ClassCastException here.
        val conversation = (element as ConversationListItem.ConversationItem).conversation
        this.conversation = conversation

        if (conversation != null) {
            //  party and avatar tags
            if (conversation.isParty) {
                partyView.visibility = View.VISIBLE
                avatar.visibility = View.GONE
                // The count is the number of memberships, so a party with 5 memberships formats
                // plus_number with 5.
                partyCountView.text = partyCountView.context.getString(R.string.plus_number, conversation.memberships.size)
            } else if (conversation.others.isNotEmpty()) {
                partyView.visibility = View.GONE
                avatar.visibility = View.VISIBLE
                val user = conversation.other.user
                val avatarUrl = user.avatar
                ImageLoader.load(avatarUrl, avatar, user.id.toLong(), 200f)
            } else {
                partyView.visibility = View.GONE
                avatar.visibility = View.VISIBLE
                // Reached for a non-party conversation with no other members. The placeholder
                // drawable comes from the context's custom theme.
                avatar.setImageDrawable(avatar.context.getCustomThemeFromContext().getDrawable("avatar_placeholder_post"))
            }

            // last message content
            var lastMessageContent = conversation.lastMessage?.content
            // In party chats, your own last message is wrapped in you_message_preview. Anyone
            // else's is prefixed with their display name, as in "Ann: hi". One-to-one chats show
            // the content unchanged.
            if (conversation.isParty && conversation.lastMessage?.author?.id == currentUserId) {
                lastMessageContent = itemView.context.getString(R.string.you_message_preview, lastMessageContent)
            } else if (conversation.isParty) {
                lastMessageContent = "${conversation.lastMessage?.author?.displayName}: $lastMessageContent"
            }
            lastMessageView.text = lastMessageContent

            // participants
            participantsView.text = conversation.othersText

            // are there unread messages
            newMessagesView.visibility = if (conversation.hasNewMessages()) View.VISIBLE else View.INVISIBLE

            // timestamp
            conversation.lastMessage?.sentAt?.let { sentAt ->
                val relativeTime = sentAt.formatRelativeTime()
                timestampView.text = relativeTime
            }
        }
    }

    companion object
}
