/*
 * Callback a LoadMoreCommentsVM uses to ask for the next page of comments.
 */
package app.comments6

interface LoadMoreCommentsController {
    fun onLoadMoreRequested(vm: LoadMoreCommentsVM)
}
