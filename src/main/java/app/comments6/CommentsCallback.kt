/*
 * Callback that receives the loaded replies for a comment, with a count.
 */
package app.comments6

import app.posts2.PostMedia

interface CommentsCallback {
  fun onRepliesLoaded(comment: CommentViewModel, items: List<PostMedia>, count: Int)
}
