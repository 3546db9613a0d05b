/*
 * Implements the comment list's callbacks for one post. Each callback either calls the host
 * screen's CommentController or emits on one of the public PublishSubjects that the screen
 * observes to open galleries, GIFs, videos, links, replies, hashtags and users. Replying is gated
 * first by the subscription view model's access check and then by the cached post's required
 * plans. Like changes go through the comments repository, and their results are handled on the
 * main thread.
 */
package app.comments2

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

import android.app.Activity
import android.app.Application
import account.AccountRepository
import app.cache.PostCache
import app.comments3.CommentsRepository
import app.comments6.CommentState
import app.comments6.CommentViewModel
import app.dotmenu.DotMenuController
import app.dotmenu.DotMenuItem
import app.dotmenu.DotMenuItemId
import app.messages.MessagePoster
import app.posts2.MediaType2
import app.posts2.PostMedia
import app.wall2.ExternalLink as ExternalLink2
import app.wall3.VideoOpenData
import comments.CommentDeleter
import comments.CommentOptionsPresenter
import comments.CommentReporter
import link.CommentLinkViewModel
import subscription.SubscriptionPrompt
import subscription.SubscriptionViewModel
import uk.co.valroro.odins.R

class CommentPresenter(
        private val application: Application,
        private val postId: Long,
        private val postsV2Cache: PostCache,
        private val commentsRepositoryV2: CommentsRepository,
        private val accountRepository: AccountRepository,
        private val subscriptionVM: SubscriptionViewModel,
        private val messagePipe: MessagePoster,
        private val controllerInterface: CommentController
) : app.comments6.CommentController {

    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * These subjects are hot and replay nothing, so an event emitted while the screen has no
     * observer is lost.
     */
    val postRequests = PublishSubject.create<ExternalLink2>()
    val galleryRelay = PublishSubject.create<Pair<ArrayList<String>, Int>>()
    val gifUrls = PublishSubject.create<String>()
    val attachmentRelay = PublishSubject.create<VideoOpenData>()
    val replyRelay = PublishSubject.create<Long>()
    val hashTagRelay = PublishSubject.create<String>()
    val userRelay = PublishSubject.create<Long>()

    override fun onAttachmentsPicked(commentWidgetVM: CommentViewModel, allImages: List<PostMedia>, index: Int) {
        // Only one kind of media opens per tap, checked in the order images, GIFs, videos. For
        // example, with [GIF, IMAGE, VIDEO, IMAGE] and index 3, two images go to the gallery
        // starting at position 1, the tapped image. Index 2 (the video) also gives 1, the next
        // image. An index past the list is clamped to the last image.
        val images = allImages.filter { it.type == MediaType2.IMAGE }
        val imageUrls = images.map { it.url }

        val gifs = allImages.filter { it.type == MediaType2.GIF }

        val videos = allImages.filter { it.type == MediaType2.VIDEO }

        when {
            // Index refers to allImages, so it is converted to a position in the filtered image
            // list.
            imageUrls.isNotEmpty() -> galleryRelay.onNext(Pair(ArrayList(imageUrls), allImages.take(index).count { it.type == MediaType2.IMAGE }.coerceAtMost(imageUrls.size - 1)))
            // Only the first GIF opens, even when several are attached.
            gifs.isNotEmpty() -> gifUrls.onNext(gifs[0].url)
            videos.isNotEmpty() -> {
                val firstVideo = videos[0]

                // A fixed post id is sent here, and this local shadows the presenter's postId
                // property, which is not passed.
                val postId = "-1"
                val videoUrl = firstVideo.id
                val preferOriginal = firstVideo.checkForAd
                val startPlaybackFromBeginning = false

                val data = VideoOpenData(postId, videoUrl, preferOriginal, startPlaybackFromBeginning)
                attachmentRelay.onNext(data)
            }
        }
    }

    override fun onDetach() {}

    /**
     * Without access, the generic subscription prompt is shown. With access, the cached post
     * decides whether the editor opens or a plan-specific prompt is requested.
     */
    override fun onCommentTapped(comment: CommentViewModel) {
        when {
            subscriptionVM.hasAccess() -> {
                val post = postsV2Cache.getPost(postId.toString())
                when {
                    // A post missing from the cache, like one with no required plans, lets the
                    // editor open.
                    post == null -> openCommentEditor(comment)
                    !post.hasRequiredPlans() -> openCommentEditor(comment)
                    else -> {
                        // The prompt's callback asks the host to reload the post.
                        SubscriptionPrompt.Request(post.requiredPlans) { controllerInterface.refreshPost() }.let { dialog -> subscriptionVM.requireSubscription(dialog) }
                    }
                }
            }
            else -> subscriptionVM.showSubscriptionPrompt()
        }
    }

    override fun toggleLike(commentWidgetVM: CommentViewModel, like: Boolean) {
        // like is the state before the tap, so the repository is asked for !like. For example,
        // liking an unliked comment calls setCommentLiked(id, true).
        val request = commentsRepositoryV2.setCommentLiked(commentWidgetVM.id, !like)

        // Results are observed on the scheduler from AndroidSchedulers.mainThread() before the view model is touched.
        val subscription = request.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    result.fold(
                            { error ->
                                commentWidgetVM.setExpandedWithHaptics(like)

                                // A failed result sets the view model back to the pre-tap state
                                // and then shows the error. A success instead applies !like with
                                // the likes count the server returned.
                                messagePipe.postError(error)
                            },
                            { comment ->
                                commentWidgetVM.setExpandedWithHaptics(!like, false, comment.likesCount)
                            })
                }, { exception ->
                    commentWidgetVM.setExpandedWithHaptics(like)
                    // An error that ends the stream itself is reverted the same way but posted as
                    // an exception.
                    messagePipe.postException(exception)
                })

        disposables.add(subscription)
    }

    override fun onMenuOpened(commentWidgetVM: CommentViewModel, menu: DotMenuController) {
        // The item data is cast to CommentState, and when it is null no options are shown.
        val comment = commentWidgetVM.itemData.value as CommentState?

        comment?.let {
            val presenter = CommentOptionsPresenter(application, accountRepository, menu, messagePipe.message)
            presenter.showCommentOptions(it)
        }
    }

    override fun onMenuItemSelected(
            activity: Activity,
            commentWidgetVM: CommentViewModel,
            menu: DotMenuController,
            item: DotMenuItem,
            isPostMenu: Boolean?,
            anchor: IntArray
    ) {
        when (item.id) {
            // Comment and post variants of each action are handled alike and always act on this
            // comment's id.
            DotMenuItemId.REPORT_COMMENT,
            DotMenuItemId.REPORT_POST -> {
                val reporter = CommentReporter(activity, commentsRepositoryV2, messagePipe.message)
                reporter.reportComment(commentWidgetVM.id)
            }
            DotMenuItemId.EDIT_COMMENT,
            DotMenuItemId.EDIT_POST -> {
                when {
                    controllerInterface.areCommentsEnabled() -> {
                        controllerInterface.editComment(commentWidgetVM.getMediaUrl(), commentWidgetVM.id, commentWidgetVM.bodyParagraph.getText(), commentWidgetVM.bodyParagraph.ids)

                        controllerInterface.setHighlightedComment(commentWidgetVM.id, true)
                    }
                    else -> {
                        // With comments disabled no editor opens, and a tinted message explains
                        // why.
                        val message = activity.getString(R.string.comments_are_disabled)

                        messagePipe.postMessage(message, MessagePoster.MessageStyle.POST_TINT)
                    }
                }

            }
            DotMenuItemId.DELETE_COMMENT,
            DotMenuItemId.DELETE_POST -> {
                val deleter = CommentDeleter(activity, commentsRepositoryV2, messagePipe.message)
                // The host removes the view model only through the callback handed to the deleter,
                // not directly here.
                deleter.deleteComment(commentWidgetVM.id) { controllerInterface.deleteComment(commentWidgetVM) }
            }
            else -> {}
        }
    }

    override fun onUserClicked(userId: Long) {
        userRelay.onNext(userId)
    }

    override fun onHashTagClicked(hashTag: String) {
        hashTagRelay.onNext(hashTag)
    }

    override fun onLinkClicked(commentWidgetVM: CommentViewModel, link: CommentLinkViewModel) {
        // A link whose data or url is null does nothing.
        val data = link.linkData.value

        data?.url?.let {
            postRequests.onNext(ExternalLink2(controllerInterface.postId.toString(), it, false))
        }
    }

    override fun onReplyClicked(commentId: Long) {
        replyRelay.onNext(commentId)
    }

    override fun onRepliesClicked(comment: CommentViewModel) {
        controllerInterface.openReplies(comment)
    }

    private fun openCommentEditor(comment: CommentViewModel) {
        controllerInterface.setHighlightedComment(null, true)

        // comment.id is a string, and toLong() throws if it is not numeric. The reply targets the
        // replyToId from the comment's item data when present, otherwise the comment's own id.
        controllerInterface.openReplyEditor(comment.getMediaUrl(), comment.id.toLong(), comment.itemData.value?.replyToId ?: comment.id, comment.getAuthorName())
    }

    // The comment list's callbacks under the names CommentController gives them.
    override fun onCommentIdAction(id: Long) = onReplyClicked(id)
    /**
     * A menu callback takes the reply editor path, subject to the same access checks.
     */
    override fun onCommentMenu(item: CommentViewModel) = onCommentTapped(item)
    /**
     * Passes the current isLiked, treating missing item data as not liked, so the tap requests the
     * opposite.
     */
    override fun onCommentLike(item: CommentViewModel) = toggleLike(item, item.itemData.value?.isLiked ?: false)
    /**
     * selected is taken as the pre-tap state, so true requests an unlike.
     */
    override fun onCommentSelectedChange(item: CommentViewModel, selected: Boolean) = toggleLike(item, selected)
    override fun onCommentAction(item: CommentViewModel, controller: DotMenuController) = onMenuOpened(item, controller)
    /**
     * granted and grantResults are forwarded into the isPostMenu and anchor parameters.
     */
    override fun onCommentPermissionResult(activity: Activity, item: CommentViewModel, controller: DotMenuController, action: DotMenuItem, granted: Boolean?, grantResults: IntArray) =
        onMenuItemSelected(activity, item, controller, action, granted, grantResults)
    override fun onCommentComponentAction(item: CommentViewModel, action: CommentLinkViewModel) = onLinkClicked(item, action)
}
