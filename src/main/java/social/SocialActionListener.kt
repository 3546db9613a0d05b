/*
 * Callbacks for the share, like, like-toggle and comment actions.
 */
package social

interface SocialActionListener {
	fun onShareClicked()
	fun onLikeClicked()
	fun onLikeStateChanged(liked: kotlin.Boolean)
	fun onCommentClicked()
}
