package app.wall

import app.posts2.PostHighlight
import app.posts2.WallPost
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

    /**
     * Puts a feed post into its wall view model: the post (its widgets observe it) and its social
     * counts; with disableActions (onefeed, hashtag and read-only feeds) liking, commenting and
     * sharing are off. The page size and number and the multiple-images flag are the feed's paging
     * and layout context; the widgets read the post alone.
     */
    fun bind(viewModel: WallPostViewModel, pageSize: Int, post: WallPost, pageNumber: Int, disableActions: Boolean, hasMultipleImages: Boolean) {
        viewModel.post = post
        bind(viewModel.imageListVm, post.metadata)
        if (disableActions) {
            viewModel.imageListVm.state = viewModel.imageListVm.state.copyState(commentEnabled = false, shareEnabled = false, likeEnabled = false)
        }
    }
}
