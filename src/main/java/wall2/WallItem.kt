/*
 * Sealed set of row types for a wall list: a header for the post, plus rows for comments and for
 * loading more comments or replies. Each row exposes the view model it wraps through viewModel and
 * takes its id from it. The header is the exception, with the fixed id "Header".
 */
package wall2

import app.comments6.CommentViewModel
import app.comments6.LoadMoreCommentsVM
import app.comments6.LoadMoreCommentsViewModel
import app.comments6.LoadMoreRepliesVM
import model.Identifiable
import app.recycler.ViewModelHolder as Item
import app.wall.WallPostViewModel

/**
 * Because the class is sealed, a when over WallItem can cover every row type.
 */
sealed class WallItem(override val id: String) : Item, Identifiable {
    /**
     * Every HeaderItem shares the id "Header", so two headers in one list would have the same id.
     */
    class HeaderItem(private val wallWidget: WallPostViewModel) : WallItem("Header") {
        override val viewModel: Identifiable get() = wallWidget
    }
    class NextCommentsItem(val nextCommentsWidgetVM: LoadMoreCommentsVM) : WallItem(nextCommentsWidgetVM.id) {
        override val viewModel: LoadMoreCommentsVM get() = nextCommentsWidgetVM
    }
    class NextRepliesItem(private val nextRepliesWidgetVM: LoadMoreRepliesVM) : WallItem(nextRepliesWidgetVM.id) {
        override val viewModel: LoadMoreRepliesVM get() = nextRepliesWidgetVM
    }
    class PreviousCommentsItem(val previousCommentsWidgetVM: LoadMoreCommentsViewModel) : WallItem(previousCommentsWidgetVM.id) {
        override val viewModel: LoadMoreCommentsViewModel get() = previousCommentsWidgetVM
    }
    class CommentItem(val commentData: CommentViewModel) : WallItem(commentData.id) {
        override val viewModel: CommentViewModel get() = commentData
    }
}
