/*
 * Pairs one page of mapped comments with the response's next value, which may be null.
 */
package app.comments4

import app.comments3.CommentV2

data class CommentsV2Response(
  val comments: List<CommentV2>,
  val next: String?,
)
