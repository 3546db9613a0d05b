/*
 * Callback told when a reply item's LoadMoreCommentsViewModel is selected.
 */
package app.comments6

interface ReplyItemListener {
    fun onReplyItemSelected(viewModel: LoadMoreCommentsViewModel)
}
