/*
 * Builds a new SocialState from this one with any chosen fields replaced; every field not passed
 * keeps its current value, including both progress flags.
 */
package social

fun SocialState.copyState(
	commentVisible: Boolean = this.commentVisible,
	commentEnabled: Boolean = this.commentEnabled,
	commentCount: Long = this.commentCount,
	shareProgressVisible: Boolean = this.shareProgressVisible,
	shareEnabled: Boolean = this.shareEnabled,
	likeProgressVisible: Boolean = this.likeProgressVisible,
	likeEnabled: Boolean = this.likeEnabled,
	liked: Boolean = this.liked,
	likeCount: Long = this.likeCount
) = SocialState(
	commentVisible,
	commentEnabled,
	commentCount,
	shareProgressVisible,
	shareEnabled,
	likeProgressVisible,
	likeEnabled,
	liked,
	likeCount
	)
