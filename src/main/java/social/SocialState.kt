/*
 * Holds a snapshot of the comment, share and like controls: visibility, enabled flags and counts.
 * By default everything is visible and enabled and the counts are zero. The two progress flags are
 * var, so a holder can change them in place.
 */
package social

data class SocialState (
	val commentVisible: Boolean = true,
	val commentEnabled: Boolean = true,
	val commentCount: Long = 0,

	var shareProgressVisible: Boolean = false,
	val shareEnabled: Boolean = true,

	var likeProgressVisible: Boolean = false,
	val likeEnabled: Boolean = true,
	val liked: Boolean = false,
	val likeCount: Long = 0
) {
	// The widget reads the flags under these names.
	val isCommentVisible get() = commentVisible
	val isCommentEnabled get() = commentEnabled
	val isShareProgressVisible get() = shareProgressVisible
	val isShareEnabled get() = shareEnabled
	val isLikeProgressVisible get() = likeProgressVisible
	val isLikeEnabled get() = likeEnabled
	val isLiked get() = liked
}
