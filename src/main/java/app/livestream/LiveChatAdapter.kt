/*
 * Endless chat list adapter that shows either bubble or plain message rows. It also shows an
 * empty-state row whose text depends on whether chat is enabled.
 */
package app.livestream

import adapter.EndlessListAdapter
import android.annotation.SuppressLint
import chat.ChatMessage
import app.pagelist.ListState
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.odins.R

class LiveChatAdapter(private val bubbleLayout: Boolean) : EndlessListAdapter<ChatMessage>(
    errorLayoutRes = R.layout.list_live_chat_empty to LiveChatEmptyViewHolder::class,
    channels = listOf(
        (if (bubbleLayout) {
            R.layout.item_chatmessage_bubble
        } else {
            R.layout.item_chatmessage
        }) to ChatMessageViewHolder::class
    )
) {

    override fun onBindViewHolder(holder: BaseEndlessListViewHolder<*>, position: Int) {
        if (holder is LiveChatEmptyViewHolder) {
            // In the bubble layout the empty row's text is hidden. emptyVisible chooses between
            // the coming-soon message and the be-the-first message.
            holder.bindEmptyMessage(emptyVisible, bubbleLayout)
        }
        super.onBindViewHolder(holder, position)
    }

    private var emptyVisible: Boolean = false

    @SuppressLint("NotifyDataSetChanged")
    fun setChatEnabled(isVisible: Boolean) {
        emptyVisible = isVisible
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // The bubble layout counts only the Refreshing state: 3 items give 3 rows, no items give 1
        // row for the empty view, and any other state gives 0 rows. The plain layout defers to the
        // base adapter.
        return if (!bubbleLayout) super.getItemCount() else when (val state = listState) {
            is ListState.Refreshing -> if (state.items.isEmpty()) 1 else state.items.size
            else -> 0
        }
    }
}
