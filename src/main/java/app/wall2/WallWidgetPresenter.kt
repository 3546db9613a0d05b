/*
 * Turns user actions on wall post widgets into repository calls or outgoing events for a screen to
 * act on. Network work, such as delete, poll vote, report, mute, share link and the post menu,
 * runs through PostApi or helper presenters. Each subscription goes to the Disposables returned by
 * requestTrash(), and failures are posted to the shared message LiveData. Navigation-like outcomes
 * are emitted on PublishSubjects, each held in a private field and exposed under a
 * WallFeedController property name, with one SingleLiveEvent for direct image links. A
 * PublishSubject does not replay, so a subscriber must attach before an action fires or that event
 * is lost.
 */
package app.wall2

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData as x_2
import account.AccountRepository
import app.cache.PostCache
import app.disposable.Disposables
import app.dotmenu.DotMenuController
import app.dotmenu.DotMenuItem
import app.dotmenu.DotMenuItemId
import events2.EventBus
import app.events2.PollVotedEvent
import wall.LikeWallPostPresenter
import app.events2.SingleLiveEvent
import app.messages.MessagePoster.MessageState
import app.messages.handleResult
import app.messages.postThrowableState
import app.picker.PickRequestCode
import app.posts.actions.PostNotificationMuteHandler
import app.posts.actions.PostOptionsPresenter
import app.posts.actions.PostReportPresenter
import app.posts.actions.PostUpdatedNotifier
import app.posts.actions.ShareLinkPresenter
import app.posts2.MediaType2
import app.posts2.PostApi
import app.posts2.PostImageLink
import app.posts2.PostMedia
import app.posts2.WallPost
import app.wall.WallFeedController
import app.wall.WallPostViewModel
import app.wall3.EditPostData
import app.wall3.VideoOpenData
import author.AuthorViewModel
import avatar.AvatarWidgetViewModel
import button.ButtonState as ButtonData
import button.ButtonWidgetVM as ButtonViewModel
import io.reactivex.subjects.PublishSubject as b_2
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import core.either.Either
import link.LinkViewModel
import poll.PollViewModel
import subscription.SubscriptionPrompt
import subscription.SubscriptionViewModel
import uk.co.valroro.analytics.AnalyticsEventsFacade
import uk.co.valroro.analytics.FeedType
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.model.entity.ShareLink
import uk.co.valroro.disciple.core.service.posts.dto.PollVoteResponseDto

/**
 * isDetailView, feedType and groupKey only choose which analytics call fires and supply fallbacks.
 * requestTrash is invoked anew for each action that needs a Disposables to hold its subscription.
 */
open class WallWidgetPresenter(
    private val analyticsEventsFacade: AnalyticsEventsFacade,
    private val postsCache: PostCache,
    private val subscriptionVM: SubscriptionViewModel,
    private val message: x_2<MessageState>,
    private val requestTrash: () -> Disposables,
    private val postsRepository: PostApi,
    private val accountRepository: AccountRepository,
    private val isDetailView: Boolean,
    private val feedType: FeedType?,
    private val groupKey: String
) : WallFeedController {

    override fun onImageClicked(wallWidgetVM: WallPostViewModel, allImages: List<PostMedia>, postImageLink: PostImageLink, index: Int) {

        // Media dispatch is wrapped in a lambda so it can run now or be handed to the subscription
        // prompt to run later.
        val dispatch = {
            dispatchMedia(
                wallWidgetVM.id, wallWidgetVM.socialVm.liked, allImages, postImageLink, index
            )
        }

        // There are three outcomes. Non-subscribers get only the prompt and no media opens.
        // Subscribers on a post with required plans go through requireSubscription, which carries
        // the deferred dispatch. Other subscribers open the media directly. A null post ends the
        // call without any effect.
        if (subscriptionVM.isSubscribed()) {
            val post = wallWidgetVM.post ?: return

            if (post.hasRequiredPlans()) {

                val requiredPlans = post.requiredPlans
                subscriptionVM.requireSubscription(SubscriptionPrompt.Request(requiredPlans, dispatch))
            } else {
               dispatch()
            }
        } else {

            subscriptionVM.showSubscriptionPrompt()
        }
    }

    override fun onExpandChanged(wallWidgetVM: WallPostViewModel, isExpanded: Boolean) {
        val vm = wallWidgetVM
        // A fresh LikeWallPostPresenter is built on each call, and the expanded flag is passed as
        // the value for toggleLike on this post id.
        LikeWallPostPresenter(requestTrash(), postsRepository, vm, message).toggleLike(vm.id, isExpanded)
    }

    private fun deletePost(postId: String, hashtag: String) {
        // Deletion runs on the io scheduler and its result is handled on the main thread. A thrown
        // error becomes a message state, while a returned Either is split in handleDeleteResult.
        requestTrash().addDisposable(
            postsRepository.deletePost(postId, hashtag)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::handleDeleteResult) { postThrowableState(message, it) }
        )
    }

    private fun dispatchMedia(
        postId: String,
        liked: Boolean,
        allImages: List<PostMedia>,
        postImageLink: PostImageLink,
        index: Int
    ) {
        // A non-empty direct link wins over any attached media and goes out through the
        // single-shot event instead of the subjects.
        if (!postImageLink.url.isNullOrEmpty()) {
            feedItems.post(postImageLink)
        } else {
            // Image URLs are sent with a start position counted among images only. For allImages
            // of IMAGE, VIDEO, IMAGE, GIF and index 3, the first three items hold two images,
            // giving 2. The cap of allImageUrls.size - 1 lowers that to 1, the second image.
            val allImageUrls = allImages
                .filter { it.type == MediaType2.IMAGE }
                .map { it.url }
            val gifs = allImages.filter { it.type == MediaType2.GIF }
            val videos = allImages.filter { it.type == MediaType2.VIDEO }

            when {
                // Index refers to allImages, so it is converted to a position in the filtered image
                // list.
                allImageUrls.isNotEmpty() -> hashtagsStream.onNext(ArrayList(allImageUrls) to allImages.take(index).count { it.type == MediaType2.IMAGE }.coerceAtMost(allImageUrls.size - 1))
                // GIFs and then videos are tried only when the post has no images, and only the
                // first of each kind is opened. With none of the three kinds, nothing is emitted.
                gifs.isNotEmpty() -> hashtagStream.onNext(gifs[0].url)
                videos.isNotEmpty() -> {
                    val video = videos[0]
                    // The video request carries the post id, the media id, its checkForAd flag and
                    // the current liked state.
                    dotMenuStream.onNext(VideoOpenData(postId, video.id, video.checkForAd, liked))
                }
            }
        }
    }

    override fun attachAuthorVm(avatarWidgetVm: AvatarWidgetViewModel) {
        // A null userId emits nothing. Otherwise the id is converted to Long and goes out on the
        // same subject that onUnfollowAuthor uses.
        avatarWidgetVm.userId?.let { timestampsStream.onNext(it.toLong()) }
    }

    override fun onLinkClicked(wallWidgetVM: WallPostViewModel, linkWidgetVM: LinkViewModel) {
        linkWidgetVM.linkData.value?.let { data ->
            data.url.let { url ->
                if (isDetailView) {
                    analyticsEventsFacade.postDetailActionButton(wallWidgetVM.id)
                } else if (!isDetailView && groupKey.isNotEmpty()) {
                    analyticsEventsFacade.postFeedActionButton(wallWidgetVM.id, feedType
                        ?: FeedType.group, groupKey)
                }

                // The post's isReadOnly value fills the sponsored field of ExternalLink.
                paragraphStream.onNext(ExternalLink(wallWidgetVM.id,url,wallWidgetVM.isReadOnly))
            }
        }
    }

    override fun onLikeClicked(wallWidgetVM: WallPostViewModel) {
        val socialVm = wallWidgetVM.socialVm
        // The share link is requested asynchronously. The callback pairs it with the widget model
        // so the receiver knows which post it belongs to.
        ShareLinkPresenter(wallWidgetVM.application,requestTrash(), postsRepository, socialVm, message)
            .requestShareLink(wallWidgetVM.id){
                shareLinkStream.onNext(wallWidgetVM to it)
            }
    }

    override fun onCommentClicked(wallWidgetVM: WallPostViewModel) {
             // PostUpdatedNotifier receives the post id and comments-open flag. Its callback
             // stores the current post in postsCache before emitting the triple, so anything
             // reacting to reactionStream can already read the post from the cache.
             // onButtonClicked and onDotMenuClicked run the same flow.
             PostUpdatedNotifier(
                 requestPostCallback =
                 { postId, requestPost, requestCode ->
                     postsCache.putPost(wallWidgetVM.post)
                     reactionStream.onNext(Triple(postId,requestPost,requestCode))
                 },
                 message = message
             ).notifyPostUpdated(wallWidgetVM.id, wallWidgetVM.isCommentsOpen)
    }

    override fun onPollVoted(wallWidgetVM: WallPostViewModel, pollWidgetVM: PollViewModel, pollId: Long) {
        // The vote runs on io with results on the main thread. A thrown error goes to
        // handlePollVoteError, and a returned Either goes to handlePollVoteResult.
        requestTrash().addDisposable(
            postsRepository.votePoll(pollId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { handlePollVoteResult(pollWidgetVM, wallWidgetVM, it) },
                    { handlePollVoteError(it) }
                )
        )
    }

    override fun onButtonClicked(wallWidgetVM: WallPostViewModel) {
        PostUpdatedNotifier(
            requestPostCallback =
            { postId, requestPost, requestCode ->
                postsCache.putPost(wallWidgetVM.post)
                reactionStream.onNext(Triple(postId,requestPost,requestCode))
            },
            message = message
        ).notifyPostUpdated(wallWidgetVM.id, wallWidgetVM.isCommentsOpen)
    }

    override fun onShareClicked(wallWidgetVM: WallPostViewModel) =
        // only when the post has any likes
        if (wallWidgetVM.socialVm.likeCount > 0) {
           pollStream.onNext(wallWidgetVM.id)
        } else Unit

    override fun onMenuOpened(
        activity: Activity,
        wallWidgetVM: WallPostViewModel,
        dotMenuWidgetVM: DotMenuController,
        item: DotMenuItem,
        isLiked: Boolean?,
        anchor: IntArray
    ) {
        when (item.id) {
            // Editing caches the post first, then emits the edit data. The group falls back to
            // groupKey when no hashtag is selected, and the content falls back to an empty string
            // when there is no original text.
            DotMenuItemId.EDIT_POST, DotMenuItemId.EDIT_COMMENT ->
                wallWidgetVM.run {

                    postsCache.putPost(wallWidgetVM.post)
                    socialStream.onNext(
                        EditPostData(
                            postId = id,
                            postGroup = selectedHashtag ?: groupKey,
                            postContent = paragraphVm.originalText ?: "",
                            mentions = paragraphVm.ids,
                            anchor = anchor
                        )
                    )
                }
            DotMenuItemId.DELETE_POST, DotMenuItemId.DELETE_COMMENT ->
                deletePost(wallWidgetVM.id, wallWidgetVM.selectedHashtag ?: "")
            DotMenuItemId.REPORT_POST, DotMenuItemId.REPORT_COMMENT ->
                // Report comment options behaves exactly as report post
                PostReportPresenter(activity, postsRepository, message)
                    .reportPost(wallWidgetVM.id)
                    .let { requestTrash().addDisposable(it) }
            DotMenuItemId.BLOCK_POST_NOTIFICATIONS ->
                PostNotificationMuteHandler(
                    activity, requestTrash(), postsRepository, message
                )
                    .updatePostNotificationMute(wallWidgetVM.id, isLiked)
            else -> {}
        }
    }

    override fun onButtonTapped(wallWidgetVM: WallPostViewModel, buttonWidgetVM: ButtonViewModel) {
        // While buttonState holds no value, nothing happens, including analytics. Otherwise the
        // same analytics rule as in onLinkClicked applies, and the post id, read-only flag and
        // button state are emitted together.
        val data = buttonWidgetVM.buttonState.value
        data?.let {
            if (isDetailView) {
                analyticsEventsFacade.postDetailActionButton(wallWidgetVM.id)
            } else if (!isDetailView && groupKey.isNotEmpty()) {
                analyticsEventsFacade.postFeedActionButton(
                    wallWidgetVM.id, feedType
                        ?: FeedType.group, groupKey
                )
            }
            paywallStream.onNext(Triple(wallWidgetVM.id, wallWidgetVM.isReadOnly, it))
        }
    }

    override fun onFollowAuthor(wallWidgetVM: WallPostViewModel, author: AuthorViewModel) {
        wallWidgetVM.run {
            // The selected hashtag, when present, is what gets emitted; when it is null nothing is
            // emitted.
            wallWidgetVM.selectedHashtag?.let { errorStream.onNext(it) }
        }
    }

    override fun onDotMenuClicked(wallWidgetVM: WallPostViewModel) {
        PostUpdatedNotifier(
            requestPostCallback =
            { postId, requestPost, requestCode ->
                postsCache.putPost(wallWidgetVM.post)
                reactionStream.onNext(Triple(postId,requestPost,requestCode))
            },
            message = message
        ).notifyPostUpdated(wallWidgetVM.id, wallWidgetVM.isCommentsOpen)
    }

    override fun onMenuItemSelected(
        wallWidgetVM: WallPostViewModel,
        dotMenuWidgetVM: DotMenuController
    ) {
        // A new PostOptionsPresenter builds the menu for this post. The author name is passed as
        // null when authorVm holds no data.
        PostOptionsPresenter(
            wallWidgetVM.application,
            requestTrash(),
            accountRepository,
            postsRepository,
            dotMenuWidgetVM,
            message
        ).showPostMenu(
            wallWidgetVM.id,
            wallWidgetVM.authorVm.data.value?.name
        )
    }

    override fun onMoreClicked(wallWidgetVM: WallPostViewModel) {
            // A null post emits nothing.
            wallWidgetVM.post?.let { postStream.onNext(it) }
    }

    override fun onHashtagClicked(wallWidgetVM: WallPostViewModel, hashTag: String) =
        titleStream.onNext(hashTag)

    private fun handlePollVoteResult(pollWidgetVM: PollViewModel, wallWidgetVM: WallPostViewModel, result: Either<BasicError, PollVoteResponseDto>) {
        // The block passed to handleResult updates the poll widget with the response, then
        // announces the vote on the EventBus with the post id.
        result.handleResult(message) {
            pollWidgetVM.onVoteResponse(it)
            EventBus.post(PollVotedEvent(wallWidgetVM.id))
        }
    }

    private fun handleDeleteResult(result: Either<BasicError, String>) {
        // A failed Either posts an ErrorState to message, and a successful one emits the returned
        // post id on textStream.
        result.fold(
            ifLeft = { error ->  message.postValue(MessageState.ErrorState(error))},
            ifRight = { postId -> textStream.onNext(postId) }
        )
    }

    private fun handlePollVoteError(it: Throwable) {
        postThrowableState(message, it)
    }

    override fun onUnfollowAuthor(wallWidgetVM: WallPostViewModel, author: AuthorViewModel) =
        timestampsStream.onNext(wallWidgetVM.authorVm.authorId.toLong())

    override fun onPollSelected(wallWidgetVM: WallPostViewModel, pollId: Long) =
        timestampStream.onNext(pollId)

    /**
     * feedItems is the only channel built as a SingleLiveEvent rather than a PublishSubject, and
     * it is exposed as menuVmStream.
     */
    private val feedItems = SingleLiveEvent<PostImageLink>()
    override val menuVmStream: LiveData<PostImageLink> = feedItems
    /**
     * Each private subject below is exposed unchanged through the override on the next line, so
     * emitting under either name reaches the same subscribers.
     */
    private val requestResults = b_2.create<Triple<Long, Boolean, PickRequestCode>>()
    override val reactionStream = requestResults
    /**
     * timestampStream has no private alias; it carries poll ids from onPollSelected.
     */
    override val timestampStream = b_2.create<Long>()
    private val avatarClicks = b_2.create<Pair<WallPostViewModel,ShareLink>>()
    override val shareLinkStream = avatarClicks
    private val userIds = b_2.create<Long>()
    override val timestampsStream = userIds
    private val postIdSubject = b_2.create<String>()
    override val textStream = postIdSubject
    private val bookmarkClicks = b_2.create<String>()
    override val hashtagStream = bookmarkClicks
    private val hashTags = b_2.create<String>()
    override val titleStream = hashTags
    private val authorClicks = b_2.create<String>()
    override val errorStream = authorClicks
    private val commentsClicks = b_2.create<String>()
    override val pollStream = commentsClicks
    private val externalLinkClicks = b_2.create<ExternalLink>()
    override val paragraphStream = externalLinkClicks
    private val postDetailClicks = b_2.create<WallPost>()
    override val postStream = postDetailClicks
    private val buttonClicks = b_2.create<Triple<String, Boolean, ButtonData>>()
    override val paywallStream = buttonClicks
    /**
     * These are pairs of image URLs and the start position computed in dispatchMedia.
     */
    private val imageGalleryRequests = b_2.create<Pair<ArrayList<String>, Int>>()
    override val hashtagsStream = imageGalleryRequests
    private val dotMenuRequests = b_2.create<EditPostData>()
    override val socialStream = dotMenuRequests
    private val shareRequests = b_2.create<VideoOpenData>()
    override val dotMenuStream = shareRequests

}
