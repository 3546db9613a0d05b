package app.wall

import app.posts2.PostHighlight
import social.SocialViewModel
import social.copyState

/**
 * Copies a post's like, comment and share counts and permissions into its widgets.
 */
object CommentBinder {

    fun bind(socialViewModel: SocialViewModel, metadata: PostHighlight) {
        socialViewModel.state = socialViewModel.state.copyState(
            commentEnabled = metadata.commentable,
            commentCount = metadata.commentsCount.toLong(),
            shareEnabled = metadata.shareable,
            likeEnabled = metadata.likeable,
            liked = metadata.liked,
            likeCount = metadata.likesCount.toLong()
        )
    }
}
