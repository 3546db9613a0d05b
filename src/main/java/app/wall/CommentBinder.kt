package app.wall

import app.glide.ImageLoader
import app.posts2.PostHighlight
import app.posts2.WallPost
import button.ButtonState
import link.LinkData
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
     * Puts a feed post into its wall view model and fans it out to the section view models: the
     * author, the text (hashtags and mentions highlighted in the detail colour), the media (or the
     * processing state while its versions are made), the first link, the poll, the action button
     * and the social counts; the components list says which sections show. With disableActions
     * (onefeed, hashtag and read-only feeds) liking, commenting and sharing are off. The
     * WallFactory passes the post's detail and text colours as pageSize and pageNumber; the
     * multiple-images flag is the feed's layout context.
     */
    fun bind(viewModel: WallPostViewModel, pageSize: Int, post: WallPost, pageNumber: Int, disableActions: Boolean, hasMultipleImages: Boolean) {
        viewModel.post = post
        val components = mutableListOf(PostComponentType.AUTHOR)
        viewModel.authorVm.setAuthor(
            post.author.id, post.author.displayName, ImageLoader.AvatarType.POST, post.author.avatar,
            post.metadata.published, post.author.verified, post.metadata.subcategoryName,
            post.metadata.sponsored, post.author.badges.isNotEmpty(), post.author.badges
        )
        if (!post.paragraph.text.isNullOrEmpty()) {
            components.add(PostComponentType.PARAGRAPH)
            viewModel.paragraphVm.bindParagraph(pageSize, post.paragraph, 0)
        }
        if (post.isLoading) {
            components.add(PostComponentType.PROCESSING)
        } else if (post.media.isNotEmpty()) {
            components.add(PostComponentType.IMAGE_LIST)
            viewModel.imageListVm.setPost(post)
        }
        post.links.firstOrNull()?.let {
            components.add(PostComponentType.LINKS)
            viewModel.linkVm.setLink(LinkData(it.url, it.imageUrl, it.title))
        }
        post.poll?.let {
            components.add(PostComponentType.POLL)
            viewModel.pollVm.bindPoll(it)
        }
        post.buttons.firstOrNull()?.let {
            components.add(PostComponentType.BUTTON)
            viewModel.buttonVm.setButton(ButtonState(it.text.orEmpty(), it.url))
        }
        components.add(PostComponentType.SOCIAL_ACTIONS)
        if (!post.metadata.commentable) {
            components.add(PostComponentType.NO_COMMENT_ALLOWED)
        }
        viewModel.componentsLiveData.value = components
        bind(viewModel.socialVm, post.metadata)
        if (disableActions) {
            viewModel.socialVm.state = viewModel.socialVm.state.copyState(commentEnabled = false, shareEnabled = false, likeEnabled = false)
        }
    }
}
