/*
 * Shows conversations and friend requests in one endless list built on EndlessListAdapter.
 * getItemViewType turns each ConversationListItem into a layout id, and createCustomViewHolder
 * turns that same id back into a holder kind, so the two methods must agree on
 * item_conversation_request. Paging state and the search text are kept in two mutable fields that
 * callers set before the list is rebound.
 */
package messaging

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import app.ui2.EndlessListAdapter
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationListItem
import uk.co.valroro.odins.R

internal class ConversationListAdapter(
    private val onMessageClick: (clicked: Conversation, position: Int) -> Unit,
    private val onRequestClick: (clicked: Friend, position: Int) -> Unit
) : EndlessListAdapter(
    emptyListLayout = R.layout.empty_list_element_blank,
    loadingLayout = R.layout.shimmer_conversation,
    footerLayout = R.layout.item_conversations_list_footer,
    listItemLayout = R.layout.item_fm_conversation
) {
    /**
     * Starts false and is changed only through setHasMore, so hasMoreItems reports no more pages
     * until a caller says otherwise.
     */
    private var hasMore = false
    private var searchQuery = ""

    override fun createCustomViewHolder(view: View, viewType: Int): BaseEndlessListViewHolder2 {
        // Only the request layout id gets RequestViewHolder; any other id gets
        // ConversationViewHolder.
        return if (viewType == R.layout.item_conversation_request) RequestViewHolder(view, onRequestClick)
        else ConversationViewHolder(view, onMessageClick)
    }

    override fun getItemViewType(position: Int): Int {
        // With no items there is nothing to cast, so the base class picks the type.
        if (items.isEmpty()) return super.getItemViewType(position)
        // The cast expects every item to be a ConversationListItem; any subtype other than
        // ConversationItem is drawn with the request layout.
        return when (getItemAt(position) as ConversationListItem) {
            is ConversationListItem.ConversationItem -> R.layout.item_fm_conversation
            else -> R.layout.item_conversation_request
        }
    }

    override fun onBindViewHolder(holder: BaseEndlessListViewHolder2, position: Int) {
        // Runs before the base bind, so a ConversationViewHolder already holds searchQuery in
        // currentUserId when its bind reads it.
        when (holder) {
            is ConversationViewHolder -> holder.currentUserId = searchQuery
        }
        super.onBindViewHolder(holder, position)
    }

    override fun hasMoreItems() = hasMore

    override fun inflateCustomItemLayout2(context: Context, @LayoutRes layoutResId: Int, parent: ViewGroup): View = LayoutInflater.from(context).inflate(layoutResId, parent, false)

    fun setSearchQuery(query: String) {
        searchQuery = query
    }

    fun setHasMore(shouldHaveMore: Boolean) {
        hasMore = shouldHaveMore
    }

    /**
     * The row whose item has this id, if one is shown.
     */
    fun findItemById(id: String?): ConversationListItem? = items.firstOrNull { it.id == id } as ConversationListItem?
}
