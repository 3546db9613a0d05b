/*
 * Shows a pending friend request row with the friend's avatar, display name and accept and ignore
 * buttons. Pressing either button swaps the button bar for a progress view and reports the friend
 * with VIEW_ACCEPT or VIEW_IGNORE. A tap on the row reports VIEW_AVATAR. The progress state stays
 * until the next bind, which brings the buttons back, so the caller has to rebind the row to show
 * them again.
 */
package messaging

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.glide.ImageLoader
import clicks.bind as click
import model.Identifiable
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationListItem
import uk.co.valroro.odins.R

class RequestViewHolder(
        rootView: View,
        val viewClick: (Friend, Int) -> Unit) : BaseEndlessListViewHolder2(rootView) {

    /**
     * The three codes sent as viewClick's second argument, which say which part of the row was
     * tapped.
     */
    companion object {
        const val VIEW_ACCEPT = 2
        const val VIEW_IGNORE = 3
        const val VIEW_AVATAR = 4
    }

    private val itemRoot = rootView
    var currentRequest: Friend? = null
        private set

    private val avatar: ImageView by lazy { itemView.findViewById<ImageView>(R.id.avatar_single) }
    private val participantsView: TextView by lazy { itemView.findViewById<TextView>(R.id.participants) }
    private val btnAccept: View by lazy { itemView.findViewById<View>(R.id.btn_accept) }
    private val btnIgnore: View by lazy { itemView.findViewById<View>(R.id.btn_ignore) }
    private val buttonsLayout: View by lazy { itemView.findViewById<View>(R.id.buttons_layout) }
    private val buttonsProgress: View by lazy { itemView.findViewById<View>(R.id.buttons_progress) }

    init {
        itemRoot.click {
            currentRequest?.let {
                viewClick.invoke(it, VIEW_AVATAR)
            }
        }

        btnAccept.click {
            currentRequest?.let {
                // INVISIBLE keeps the buttons' space, so the progress view replaces them without
                // the row resizing.
                buttonsLayout.visibility = View.INVISIBLE
                buttonsProgress.visibility = View.VISIBLE
                viewClick.invoke(it, VIEW_ACCEPT)
            }
        }
        btnIgnore.click {
            currentRequest?.let {
                buttonsLayout.visibility = View.INVISIBLE
                buttonsProgress.visibility = View.VISIBLE
                viewClick.invoke(it, VIEW_IGNORE)
            }
        }
    }

    private fun bindRequest(element: ConversationListItem, v: Void?) {
        // Only RequestItem entries can be bound here, because any other ConversationListItem fails
        // this cast.
        currentRequest = (element as ConversationListItem.RequestItem).friendRequest

        // This resets any progress state left over from a previous button press in a recycled row.
        buttonsLayout.visibility = View.VISIBLE
        buttonsProgress.visibility = View.GONE

        currentRequest?.let {
            ImageLoader.load(it.avatar, avatar, it.id.toLong(), 200f)
            participantsView.text = it.displayName
        }
    }

    /**
     * The payload must be null, or the cast to Void? throws.
     */
    override fun bindCustomView(item: Identifiable, payload: Any?) {
        bindRequest(item as ConversationListItem, payload as Void?)
    }
}
