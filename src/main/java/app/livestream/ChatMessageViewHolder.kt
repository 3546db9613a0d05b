/*
 * Binds a chat message into a single text view, with the sender's name in bold followed by the
 * message text.
 */
package app.livestream

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import chat.ChatMessage
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.odins.R

internal class ChatMessageViewHolder(root: View, onClick: (ChatMessage, Int) -> Unit) :
        BaseEndlessListViewHolder<ChatMessage>(root, onClick) {

    private val usernameView = root.findViewById<TextView>(R.id.username_and_message)

    override fun bind(element: ChatMessage) {
        // An empty user gives an empty prefix, so the bold span covers nothing and only the
        // message shows. Otherwise a trailing space separates the name from the message.
        val text = "${if (element.user.isNotEmpty()) element.user + " " else ""}"
        with(SpannableStringBuilder()) {
            val bold = StyleSpan(Typeface.BOLD)
            val start = length
            append(text)
            // The exclusive end keeps the bold style off the message text appended after the span.
            setSpan(bold, start, this.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            usernameView.text = append(element.message)
        }
    }
}
