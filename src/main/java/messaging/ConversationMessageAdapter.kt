/*
 * Shows the messages of one conversation, picking the self or other layout per message through the
 * isAnAuthor predicate. Each MessageViewHolder gets three predicates that compare a message with
 * its neighbour at the next index, to decide on a timestamp, bottom padding and an avatar. These
 * predicates look up the message with indexOf, so they depend on the current order of items.
 */
package messaging

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import app.ui2.EndlessListAdapter
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage
import uk.co.valroro.odins.R

internal class ConversationMessageAdapter(
    private val isAnAuthor: (String) -> Boolean,
    val onMessageClick: (clicked: ConversationMessage, position: Int) -> Unit
) : EndlessListAdapter(
    emptyListLayout = R.layout.empty_list_element_blank,
    loadingLayout = R.layout.shimmer_item_friends_and_followings,
    listItemLayout = R.layout.item_chatmessage_self
) {

    /**
     * Read only when a holder is created, so changing it affects only holders made afterwards.
     */
    private var showHeaders: Boolean = false

    override fun createCustomViewHolder(view: View, viewType: Int): BaseEndlessListViewHolder2 {
        // The predicates are passed as function references, so they read items at bind time rather
        // than at creation.
        return MessageViewHolder(view, onMessageClick, ::shouldHaveTimestamp, ::shouldDisplayPadding, ::shouldDisplayAvatar)
            .apply {
                setSenderVisible(showHeaders)
            }
    }

    override fun getItemViewType(position: Int): Int {
        if (items.isEmpty()) return super.getItemViewType(position)
        // A message whose author id the predicate accepts uses the self layout; any other message
        // uses the other layout.
        return when (isAnAuthor((getItemAt(position) as ConversationMessage).author.id)) {
            true -> R.layout.item_chatmessage_self
            false -> R.layout.item_chatmessage_other
        }
    }

    /**
     * For authors A, A, B, index 0 returns false because the next message is also from A, while
     * index 1 and index 2 (the last) return true.
     */
    private fun shouldDisplayAvatar(message: ConversationMessage): Boolean {
        val messageIndex = items.indexOf(message)
        val messagesTotal = items.size

        if (messageIndex >= messagesTotal - 1) return true
        if (messagesTotal == 1) return true

        val nextMessage = items[messageIndex + 1] as ConversationMessage
        return nextMessage.author.id != message.author.id
    }

    /**
     * Adds a gap only where the author changes; the last message never gets one.
     */
    private fun shouldDisplayPadding(message: ConversationMessage): Boolean {
        val messageIndex = items.indexOf(message)
        if (messageIndex == items.size - 1) return false
        val nextMessage = items[messageIndex + 1] as ConversationMessage

        return message.author.id != nextMessage.author.id
    }

    /**
     * Marks the first and last messages, and any message whose next message has a different sentAt
     * dayOfYear; for days 5, 5, 6 all three get a timestamp.
     */
    private fun shouldHaveTimestamp(message: ConversationMessage): Boolean {
        val messageIndex = items.indexOf(message)

        if (messageIndex == 0) return true
        if (messageIndex == items.size - 1) return true

        val nextMessage = items[messageIndex + 1] as ConversationMessage
        return message.sentAt.dayOfYear != nextMessage.sentAt.dayOfYear
    }

    override fun inflateCustomItemLayout2(context: Context, @LayoutRes layoutResId: Int, parent: ViewGroup): View = LayoutInflater.from(context).inflate(layoutResId, parent, false)

    /**
     * Shimmer is always turned off for this list.
     */
    override fun isShimmerEnabled(): Boolean {
        return false
    }

    fun setShowHeaders(shouldShowHeaders: Boolean) {
        showHeaders = shouldShowHeaders
    }
}
