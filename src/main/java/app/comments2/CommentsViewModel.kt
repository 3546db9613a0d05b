/*
 * Holds the state of a comments screen for one post or article. It starts requests on
 * `CommentsRepository`, turns the repository's stream of screen elements into wall items, and
 * publishes them through `itemsLive`. Errors and notices go out through `message`. Construction
 * builds the post header, the pager and the load-more callbacks, then opens subscriptions for
 * refresh requests, the comment stream, commenting permission, errors and comment events. Every
 * subscription and request disposable is added to `trash`. A comment event is kept in `lastEvent`
 * until the next `onCommentsLoaded`, which uses it to push a comment id onto `replySubject` and
 * then clears it.
 */
package app.comments2

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import account.AccountRepository
import app.bus.RefreshRequested
import events2.EventBus as RxBus
import app.cache.PostCache
import app.comments3.CommentsElementsResponse
import app.comments3.CommentsRepository
import commentsscreen.CommentsScreenElement
import app.comments6.CommentViewModel
import app.comments6.LoadMoreCommentsController
import app.comments6.LoadMoreRepliesController
import app.comments6.LoadMoreCommentsVM as NextCommentsWidgetVM
import app.comments6.LoadMoreRepliesVM as NextRepliesWidgetVM
import app.comments6.LoadMoreCommentsViewModel as PreviousCommentsWidgetVM
import app.comments6.ReplyItemListener
import app.comments6.ReplyMode
import app.disposable.Disposables
import events.CommentEvent
import events.EventBus
import app.events2.SingleUseEvent
import app.ui.liveDataOf as mutableLiveDataOf
import app.messages.MessagePoster
import app.messages.MessagePoster.MessageState
import app.posts2.PostApi
import app.posts2.WallPost
import haptics.HapticFeedback
import subscription.SubscriptionViewModel
import app.ui.attrs.getCustomThemeFromContext
import app.ui.share.ScreenConfig
import app.wall.WallPostViewModel
import app.wall.CommentBinder
import wall2.WallItem
import app.wall2.WallWidgetPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import uk.co.valroro.analytics.AnalyticsEventsFacade
import uk.co.valroro.odins.R

/**
 * Implements `MessagePoster` through `message`, `Disposables` through `getTrash`, and
 * `CommentController` through the one-line overrides at the end, which delegate to the methods
 * above them.
 */
class CommentsViewModel(
    private val context: Application,
    private val analyticsFacade: AnalyticsEventsFacade,
    private val postCache: PostCache,
    private val hapticFeedback: HapticFeedback,
    private val discipleEventBus: EventBus,
    private val postsRepository: PostApi,
    private val accountRepository: AccountRepository,
    private val commentsRepository: CommentsRepository,
    override val postId: Long,
    private val commentsDepth: Int,
    private val canReply: Boolean,
    private val commentType: ContentKind,
    screenConfigName: String?,
    private val parentId: String?,
    private val collapsed: Boolean,
    private val subscriptionViewModel: SubscriptionViewModel
) : ViewModel(), MessagePoster, Disposables,
    CommentController {

    /**
     * Receives posted and edited comments; while it is null, `onCommentPosted` and
     * `onCommentEdited` do nothing because both use a safe call.
     */
    private var listener: CommentPoster? = null
    /**
     * Wraps the active id of every list published to `itemsLive`, so a new title value comes out
     * each time the list is replaced.
     */
    val titles: LiveData<SingleUseEvent<String?>>
    /**
     * Written with `setValue` from `onActiveCommentChanged` and from `onCommentsLoaded`, which is
     * observed on the main thread.
     */
    val itemsLive = MutableLiveData<CommentListData>()
    /**
     * Set to true when a reload or a highlighted fetch starts, and overwritten with each value of
     * the commenting-permission stream; `loadComments` skips while it is true.
     */
    val pending = MutableLiveData<Boolean>()
    /**
     * Typed `Any` but only ever given Booleans here; `isCommentsFlagOn` treats anything other than
     * true as off.
     */
    val commentsFlag = MutableLiveData<Any>()
    /**
     * Seeded from the constructor's name; `buildPostItem` later posts a config rebuilt from the
     * current title.
     */
    val screenConfig: MutableLiveData<ScreenConfig> = mutableLiveDataOf(ScreenConfig.from(screenConfigName))

    override val message = MutableLiveData<MessageState>()

    /**
     * Emits the id of the comment to bring into focus: on every non-null active change, and after
     * a load that follows a created top-level comment or an updated comment.
     */
    val replySubject: PublishSubject<String> = PublishSubject.create()
    val loadingSubject: PublishSubject<Boolean> = PublishSubject.create<Boolean>()

    // Dependencies
    val wallWidget: WallWidgetPresenter
    /**
     * A single header widget shared by every load; `buildPostItem` rebinds it rather than creating
     * a new one.
     */
    private val postDetailWidget: WallPostViewModel
    val commentsPager: CommentPresenter
    /**
     * The three load-more callbacks are handed to the widget view models built in
     * `onCommentsLoaded`.
     */
    private val previousCommentsCallback: ReplyItemListener
    private val nextCommentsCallback: LoadMoreCommentsController
    private val nextRepliesCallback: LoadMoreRepliesController

    // Resources
    private var trash = CompositeDisposable()
    override fun getTrash() = trash
    /**
     * The last created or updated comment event seen; it survives until the next
     * `onCommentsLoaded` reads and clears it.
     */
    private var lastEvent: CommentEvent? = null

    // Init
    init {
        // Mapped `LiveData` only updates while it has an active observer.
        titles = itemsLive.map { SingleUseEvent(it.activeId) }
        // Anonymous subclass with an empty body; the lambda hands the widget this view model.
        wallWidget = object : WallWidgetPresenter(
            analyticsFacade,
            postCache,
            subscriptionViewModel,
            message,
            { this@CommentsViewModel },
            postsRepository,
            accountRepository,
            true,
            null,
            ""
        ) {
        }

        postDetailWidget = WallPostViewModel(
            postId.toString(),
            false,
            hapticFeedback,
            wallWidget,
            context
        )
        // Receives this view model twice, as the last two constructor arguments.
        commentsPager = CommentPresenter(
            context,
            postId,
            postCache,
            commentsRepository,
            accountRepository,
            subscriptionViewModel,
            this,
            this
        )

        // Older and newer page callbacks ignore the widget passed to them; only the replies
        // callback reads its `commentId` and `nextPageUrl`. Results come back through
        // `observeComments`, not through the callbacks.
        previousCommentsCallback = object : ReplyItemListener {
            override fun onReplyItemSelected(previousCommentsWidgetVM: PreviousCommentsWidgetVM) {
                trash.add(commentsRepository.fetchCommentsPage())
            }
        }

        nextCommentsCallback = object : LoadMoreCommentsController {
            override fun onLoadMoreRequested(nextCommentsWidgetVM: NextCommentsWidgetVM) {
                trash.add(commentsRepository.fetchNewerCommentsPage())
            }
        }

        nextRepliesCallback = object : LoadMoreRepliesController {
            override fun onLoadMoreRequested(nextRepliesWidgetVM: NextRepliesWidgetVM) {
                trash.add(
                    commentsRepository.fetchNewerRepliesPage(
                        nextRepliesWidgetVM.commentId,
                        nextRepliesWidgetVM.nextPageUrl
                    )
                )
            }
        }

        // RxJava
        subscribeRefresh()
        // Subscriptions start last, after every field the handlers touch has been assigned.
        subscribeComments()
        subscribeSubscription()
        subscribeErrors()
        subscribeEvents()
    }

    override fun isCommentsFlagOn(): Boolean = commentsFlag.value == true

    override fun refresh() {
        reloadComments()
    }

    /**
     * Shows the loader state first, then fetches the next older page when a cursor exists, or else
     * the first page of replies; the list updates later through `observeComments`.
     */
    override fun onLoadReplies(comment: CommentViewModel) {
        comment.setReplyState(ReplyMode.LOADER)
        trash.add(
            if (comment.repliesCursor != null) {
                commentsRepository.fetchOlderRepliesPage(comment.id, comment.repliesCursor!!)
            } else {
                commentsRepository.fetchReplies(comment.id)
            }
        )
    }

    /**
     * Only switches the view state back; no request is made and loaded replies stay in the list.
     */
    override fun onHideReplies(comment: CommentViewModel) {
        comment.setReplyState(ReplyMode.SHOW_REPLIES)
    }

    /**
     * Does nothing until a first list exists. Each comment item is selected exactly when its id
     * equals `activeId`, so null deselects all. For example, `activeId` "7" selects item "7" and
     * clears every other item. The same item objects are republished in a new `CommentListData`,
     * so `titles` emits again.
     */
    override fun onActiveCommentChanged(activeId: String?, collapsed: Boolean) {
        val old = itemsLive.value ?: return

        val newValue = old.items.map { item ->
            if (item is WallItem.CommentItem) {
                val active = activeId == item.viewModel.id
                item.viewModel.setSelected(active)
            }
            item
        }
        itemsLive.value = CommentListData(newValue, activeId)
        activeId?.let { replySubject.onNext(it) }
    }

    fun setListener(listener: CommentPoster?) {
        this.listener = listener
    }

    fun trackPostView() {
        analyticsFacade.postDetailView(
            postId.toString()
        )
    }

    /**
     * A null `activity` is forwarded as an empty string.
     */
    override fun onCommentPosted(
        activity: String?,
        postId: Long,
        commentId: Long,
        author: String
    ) {
        listener?.sendSticker(
            activity.orEmpty(),
            postId,
            commentId,
            author
        )
    }

    /**
     * Null `activity` and null `text` are both forwarded as empty strings.
     */
    override fun onCommentEdited(
        activity: String?,
        commentId: String,
        text: CharSequence?,
        mentions: List<Long>
    ) {
        listener?.postComment(
            activity.orEmpty(),
            commentId,
            text ?: "",
            mentions
        )
    }

    //private

    private fun onEventBusEvent(e: CommentEvent) {
        // `lastEvent` is recorded before the post check, so a creation on another post is still
        // consumed by the next load. A delayed creation only shows the uploading notice and leaves
        // the repository untouched. An update is saved without any post check, and other event
        // types are ignored.
        if (e is CommentEvent.CommentCreated) {
            lastEvent = e
            if (postId.toString() != e.postId) {
                return
            }

            if (e.isDelayed) {
                message.postValue(MessageState.TextState(context.getString(R.string.comment_uploading_shortly)))
            } else {
                commentsRepository.updateComment(e.comment)
            }
        } else if (e is CommentEvent.CommentUpdated) {
            lastEvent = e
            commentsRepository.saveComment(e.comment)
        }
    }

    /**
     * Maps each element in order to one wall item. The comment whose id equals
     * `highlightedCommentId` starts selected; the cast holds because `buildCommentItem` always
     * returns a `CommentItem`.
     */
    private fun onCommentsLoaded(data: CommentsElementsResponse) {

        val newComments = data.elements
        val newValue = newComments.map { item ->
            val uiItem: WallItem = when (item) {
                is CommentsScreenElement.PostElement -> buildPostItem(item.post)
                is CommentsScreenElement.CommentElement -> {
                    buildCommentItem(item)
                        .also {
                            if (it.id == data.highlightedCommentId) {
                                (it as WallItem.CommentItem).viewModel.setSelected(true)
                            }
                        }
                }
                is CommentsScreenElement.LoadMoreRepliesElement -> WallItem.NextRepliesItem(
                    NextRepliesWidgetVM(
                        nextRepliesCallback,
                        item.count,
                        item.commentId,
                        item.nextPage
                    )
                )

                is CommentsScreenElement.LoadNewerElement -> WallItem.NextCommentsItem(
                    NextCommentsWidgetVM(nextCommentsCallback, item.count)
                )

                is CommentsScreenElement.LoadOlderElement -> WallItem.PreviousCommentsItem(
                    PreviousCommentsWidgetVM(previousCommentsCallback, item.count)
                )
            }

            uiItem
        }

        // The highlighted id becomes the active id, which also feeds `titles`.
        itemsLive.value = CommentListData(newValue, data.highlightedCommentId)

        // A created reply (`replyToId` set) pushes nothing; a created top-level comment or any
        // updated comment pushes its id. Clearing afterwards limits this to the first load after
        // the event.
        lastEvent?.let {
            if (it is CommentEvent.CommentCreated) {
                if (it.comment.replyToId == null) {
                    replySubject.onNext(it.comment.id)
                }
            } else if (it is CommentEvent.CommentUpdated) {
                replySubject.onNext(it.comment.id)
            }
        }
        lastEvent = null
    }

    /**
     * Rebinds the shared header widget with the themed `post_detail` integer. Posting
     * `commentsFlag` and `screenConfig` applies them asynchronously, after this list has been
     * built.
     */
    private fun buildPostItem(postItem: WallPost): WallItem {

        val dep = getCustomThemeFromContext(context).getInt("post_detail")

        CommentBinder.bind(
            postDetailWidget,
            dep,
            postItem,
            commentsDepth,
            false,
            false
        )

        commentsFlag.postValue(postItem.metadata.commentable)
        screenConfig.postValue(ScreenConfig.from(screenConfig.value?.title))

        return WallItem.HeaderItem(postDetailWidget)
    }

    /**
     * Builds a fresh `CommentViewModel` for each load, wired to `commentsPager`.
     */
    private fun buildCommentItem(item: CommentsScreenElement.CommentElement): WallItem {
        val comment = item.comment

        val nextLevel = item.olderRepliesPage

        val done = item.olderRepliesLoaded
        // Despite its name, this is 1 exactly when the comment is itself a reply (`replyToId`
        // set), and 0 for a top-level comment.
        val hasReplies = if (comment.replyToId == null) 0 else 1

        val viewModel = CommentViewModel(
            context,
            comment.id,
            hapticFeedback,
            commentsDepth,
            comment.commentMetadata.isEdited,
            commentsPager
        )

        // For a reply such as `replyToId` "12" the flags become true, 1, false, true; for a
        // top-level comment they become false, 0, true, false.
        viewModel.bindComment(
            comment,
            nextLevel,
            comment.commentMetadata.getLikedCount(),
            hasReplies == 1,
            hasReplies,
            hasReplies == 0,
            hasReplies == 1,
            done
        )

        return WallItem.CommentItem(viewModel)
    }


    /**
     * Sets `pending` before requesting; within this class, `pending` is cleared only by
     * `onSubscriptionChanged`. Posts fetch with the flag true, while articles use the
     * file-comments request.
     */
    private fun reloadComments() {
        pending.value = true
        trash.add(
            when (commentType) {
                ContentKind.POST -> commentsRepository.fetchComments(postId.toString(), true)
                ContentKind.ARTICLE -> commentsRepository.fetchFileComments(postId.toString())
            }
        )
    }

    fun loadComments() {

        // Ignore subsequents calls if comments are already loading
        val items = itemsLive.value?.items ?: emptyList()
        // A list holding only the header (size 1) still loads; anything larger counts as loaded.
        if (items.size > 1) {
            return
        }

        if (pending.value == true) {
            return
        }

        when (commentType) {
            ContentKind.POST -> {
                // Only the highlighted fetch marks `pending`, so a plain post fetch can be
                // requested again before its result arrives.
                if (parentId != null) {
                    pending.value = true
                    trash.add(commentsRepository.fetchCommentsWithHighlight(postId.toString(), parentId))
                } else {
                    trash.add(commentsRepository.fetchComments(postId.toString(), false))
                }
            }
            ContentKind.ARTICLE -> {
                trash.add(commentsRepository.fetchFileComments(postId.toString()))
                // Articles turn commenting on immediately, without waiting for any data.
                commentsFlag.postValue(true)
            }
        }
    }

    //Subscribers
    private fun subscribeEvents() {
        // Events are handled on the main thread.
        trash.add(
            discipleEventBus.events()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onEventBusEvent(it) })
    }

    /**
     * Requests run on the io scheduler and results arrive on the main thread, where
     * `onCommentsLoaded` may call `setValue`.
     */
    private fun subscribeComments() {
        trash.add(
            commentsRepository.observeComments()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onCommentsLoaded(it) })
    }

    /**
     * Each permission value is written straight into `pending` by `onSubscriptionChanged`.
     */
    private fun subscribeSubscription() {
        trash.add(
            commentsRepository.isCommentingAllowed()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onSubscriptionChanged(it) })
    }

    private fun subscribeErrors() {
        trash.add(
            commentsRepository.onError()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onErrorMessage(it) }
        )
    }

    private fun onSubscriptionChanged(subscribed: Boolean) {
        pending.value = subscribed
    }

    /**
     * No scheduler is set, so `onRefreshRequested` runs on whichever thread the bus emits on.
     */
    private fun subscribeRefresh(){
        trash.add(
            RxBus.eventsOfType(RefreshRequested::class.java)
            .subscribe{ onRefreshRequested(it) }
        )
    }

    private fun onRefreshRequested(request: RefreshRequested) {
        reloadComments()
    }

    /**
     * Each error string from the repository is shown unchanged as a text message.
     */
    private fun onErrorMessage(it: String) {
        message.postValue(MessageState.TextState(it))

    }



    /**
     * `isUpdate` is ignored; the constructor's `collapsed` value is passed instead.
     */
    override fun setHighlightedComment(commentId: String?, isUpdate: Boolean) = onActiveCommentChanged(commentId, collapsed)

    /**
     * Removes the comment only through the repository's local removal.
     */
    override fun deleteComment(comment: CommentViewModel) = commentsRepository.removeCommentLocally(comment.id)

    override fun refreshPost() = reloadComments()

    override fun openReplies(comment: CommentViewModel) = onLoadReplies(comment)

    override fun areCommentsEnabled(): Boolean = isCommentsFlagOn()

    /**
     * Forwards `mediaUrl` in the activity position of `onCommentEdited`.
     */
    override fun editComment(mediaUrl: String?, commentId: String, text: CharSequence?, mentions: List<Long>) =
        onCommentEdited(mediaUrl, commentId, text, mentions)

    /** The input bar replies in the comment's thread (parentId) and mentions the comment's author. */
    override fun openReplyEditor(mediaUrl: String?, commentId: Long, parentId: String, authorName: String) =
        onCommentPosted(parentId, commentId, itemsLive.value?.items.orEmpty().filterIsInstance<WallItem.CommentItem>()
            .firstOrNull { it.viewModel.id == commentId.toString() }?.viewModel?.getAuthorUserId() ?: -1L, authorName)
}
