/*
 * Binds the empty-state row of the live chat list. bindEmptyMessage hides or shows the message and
 * sets its text to either the chat-available-soon notice or the be-the-first-to-comment prompt.
 */
package app.livestream

import android.view.View
import android.widget.TextView
import model.Identifiable
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.odins.R

class LiveChatEmptyViewHolder<T : Identifiable>(
    root: View,
    listener: (T, Int) -> Unit
) :
    BaseEndlessListViewHolder<T>(root, listener) {

    private val message = root.findViewById<TextView>(R.id.list_empty_message)

    fun bindEmptyMessage(showComingSoon: Boolean, hideText: Boolean) {
        message.visibility = if (hideText) View.GONE else View.VISIBLE
        message.text = if (showComingSoon) itemView.context.getString(R.string.chat_room_available_soon)
        else itemView.context.getString(R.string.be_the_first_to_add_a_comment)
    }
}
