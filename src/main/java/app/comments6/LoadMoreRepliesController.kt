/*
 * Callback a LoadMoreRepliesVM uses to ask for the next page of replies.
 */
package app.comments6

interface LoadMoreRepliesController {
    fun onLoadMoreRequested(vm: LoadMoreRepliesVM)
}
