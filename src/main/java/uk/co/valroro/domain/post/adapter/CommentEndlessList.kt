/*
 * Shows a post's comment thread as one list: a header row, comment rows, and load-more rows for
 * previous comments, next comments and next replies. The comparator passed to the base list is
 * used to diff old and new items, so only rows whose identity or shown state changed get rebound.
 * getItemViewType maps each WallItem subtype to a view-type constant, and createItemViewHolder
 * builds the widget for that constant inside a WidgetViewWrapper.
 */
package uk.co.valroro.domain.post.adapter

import android.view.ViewGroup
import app.comments6.CommentWidget as CommentView
import app.comments6.LoadMoreCommentsView
import app.comments6.LoadMoreCommentsView2
import app.comments6.LoadMoreRepliesView
import app.recycler.ItemComparator
import app.recycler.ItemViewHolder
import app.recycler.ItemViewModel
import uk.co.valroro.widgets.list.BasicEndlessVMWrapList
import app.wall.WallPostWidget
import wall2.WallItem
import wall2.WallItem.CommentItem
import wall2.WallItem.HeaderItem
import wall2.WallItem.NextCommentsItem
import wall2.WallItem.NextRepliesItem
import wall2.WallItem.PreviousCommentsItem
import wall2.WidgetViewWrapper

class CommentEndlessList : BasicEndlessVMWrapList<ItemViewModel, WallItem>(object: ItemComparator<WallItem> {
    /**
     * Compares what a comment row shows: body text, reply state, and the current values of
     * showRepliesEvent and selected. If any one differs, the row is treated as changed.
     */
    private fun commentsMatch(thisItem: CommentItem, thatItem: CommentItem): Boolean {
        val oldComment = thisItem.commentData
        val newComment = thatItem.commentData

        return oldComment.bodyParagraph.getText() == newComment.bodyParagraph.getText()
            && oldComment.getReplyState() == newComment.getReplyState()
            && oldComment.showRepliesEvent.value == newComment.showRepliesEvent.value
            && oldComment.selected.value == newComment.selected.value
    }

    private fun nextCommentsMatch(thisItem: NextCommentsItem, thatItem: NextCommentsItem) = thisItem.nextCommentsWidgetVM.isLoading() == thatItem.nextCommentsWidgetVM.isLoading()

    private fun previousCommentsMatch(thisItem: PreviousCommentsItem, thatItem: PreviousCommentsItem) = thisItem.previousCommentsWidgetVM.isLoading() == thatItem.previousCommentsWidgetVM.isLoading()

    /**
     * Items must share id and runtime class, then pass the check for their own type. Header and
     * next-replies items compare only id and class. Example: two CommentItems with the same id and
     * text but different selected values return false, so that row is rebound.
     */
    override fun areContentsTheSame(oldItemPosition: Int, oldItem: WallItem, newItemPosition: Int, newItem: WallItem) = oldItem.id == newItem.id
        && oldItem.javaClass == newItem.javaClass
        && (oldItem.javaClass != CommentItem::class.java
            || commentsMatch(oldItem as CommentItem, newItem as CommentItem))
        && (oldItem.javaClass != PreviousCommentsItem::class.java
            || previousCommentsMatch(oldItem as PreviousCommentsItem, newItem as PreviousCommentsItem))
        && (oldItem.javaClass != NextCommentsItem::class.java
            || nextCommentsMatch(oldItem as NextCommentsItem, newItem as NextCommentsItem))

    /**
     * Any two headers count as the same row whatever their ids, comments match by id, and all
     * other items match by equals.
     */
    override fun areItemsTheSame(oldItemPosition: Int, oldItem: WallItem, newItemPosition: Int, newItem: WallItem) = when {
        oldItem is HeaderItem
            && newItem is HeaderItem -> true
        oldItem is CommentItem
            && newItem is CommentItem -> oldItem.id == newItem.id
        else -> newItem == oldItem
    }
}) {
    // The else branch covers VIEW_COMMENT_ITEM and any other unmatched value, so an unknown type
    // still gets a comment widget.
    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        var viewHolder: ItemViewHolder

        val ctx = parent.context

        when (viewType) {
            VIEW_HEADER_ITEM -> {
                viewHolder = ItemViewHolder(WidgetViewWrapper(WallPostWidget(ctx).apply {
                    applyParagraphType()
                }))
            }
            VIEW_PREVIOUS_COMMENTS_ITEM -> {
                viewHolder = ItemViewHolder(WidgetViewWrapper(LoadMoreCommentsView2(ctx)))
            }
            VIEW_NEXT_COMMENTS_ITEM -> {
                viewHolder = ItemViewHolder(WidgetViewWrapper(LoadMoreCommentsView(ctx)))
            }
            VIEW_NEXT_REPLIES_ITEM -> {
                viewHolder = ItemViewHolder(WidgetViewWrapper(LoadMoreRepliesView(ctx)))
            }
            else -> {
                viewHolder = ItemViewHolder(WidgetViewWrapper(CommentView(ctx)))
            }
        }

        return viewHolder
    }

    // The when has no else branch, so any new WallItem subtype needs a branch here and a matching
    // case in createItemViewHolder.
    override fun getItemViewType(position: Int) = when (items[position]) {
        is HeaderItem -> VIEW_HEADER_ITEM
        is PreviousCommentsItem -> VIEW_PREVIOUS_COMMENTS_ITEM
        is NextCommentsItem -> VIEW_NEXT_COMMENTS_ITEM
        is NextRepliesItem -> VIEW_NEXT_REPLIES_ITEM
        is CommentItem -> VIEW_COMMENT_ITEM
    }

    // Each constant is a distinct view-type key, and the list uses it to reuse holders, so the
    // values must stay distinct.
    companion object {
        const val VIEW_HEADER_ITEM = 1
        const val VIEW_PREVIOUS_COMMENTS_ITEM = 2
        const val VIEW_NEXT_COMMENTS_ITEM = 3
        const val VIEW_NEXT_REPLIES_ITEM = 4
        const val VIEW_COMMENT_ITEM = 5
    }
}
