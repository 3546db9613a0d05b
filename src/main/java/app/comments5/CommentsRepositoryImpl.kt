/*
 * Loads a post with its comments and replies from the comment service and turns them into one
 * flat, ordered list of screen elements, which it publishes through CommentsScreenStore. Full
 * fetches clear the store and then merge each emitted batch (the post element, comment pages,
 * highlight windows) with mergeComments; reply loads go through mergeReplies, which rewrites only
 * the block under one parent. The store keeps the paging cursors and counts. Each page load also
 * requests the following page, only to count its items for the "load more" elements. Local edits
 * rewrite the current list and republish it without any network call, and created or edited
 * comments are also announced on the event bus.
 */
package app.comments5

import android.util.Log

import app.comments4.CommentMapper
import app.comments4.CommentMapperFunctions
import app.comments4.CommentsV2Response as CommentsPage

import app.comments3.CommentHighlight
import app.comments5.CreateCommentResponseV2 as CreateCommentResponse
import app.comments3.CommentV2
import app.comments3.CommentsElementsResponse
import app.comments3.CommentsRepository
import commentsscreen.CommentsScreenElement

import app.comments.CommentService

import core.either.Either
import core.either.flatMap
import core.either.rightOrNull

import events.CommentEvent
import events.EventBus

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import org.joda.time.DateTime

import app.posts2.PostApi as PostsRepository
import app.posts2.WallPost

import app.cache.PostCache

import postmodel.CommentThread

import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFile
import uk.co.valroro.disciple.core.repository.posts.model.value.hasLazyMedia
import uk.co.valroro.disciple.core.service.comments.dto.CommentDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentRepliesResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentsResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CreateCommentResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.ReportCommentRequestDto
import uk.co.valroro.disciple.core.service.comments.dto.ReportCommentResponseDto
import uk.co.valroro.disciple.core.service.common.MetaPaginationDto as MetaPaginationDto2

import upload.MediaUploader
import upload.ProgressListener

/**
 * The selectImage function is only handed to CommentMapper. The other dependencies are the remote
 * comment service, the media uploader, and the post repository and cache used for the post header.
 */
class CommentsRepositoryImpl(
    private val discipleEventBus: EventBus,
    private val commentsService: CommentService,
    private val uploadService: MediaUploader,
    private val postsRepository: PostsRepository,
    private val postsCache: PostCache,
    selectImage: (ImageVersions2, Float) -> ImageVersion2?
) : CommentsRepository {

    /**
     * Every path from DTOs to CommentV2 pages goes through this mapper, and it also supplies the
     * ids whose likes are fetched.
     */
    private val commentMapper = CommentMapper(selectImage)

    /**
     * Emits true when a full fetch starts and false once a batch has been merged.
     * fetchCommentsWithHighlight emits true while a highlighted reply's surrounding replies are
     * still loading. It is exposed as isCommentingAllowed.
     */
    private val loadingSubject: PublishSubject<Boolean> = PublishSubject.create<Boolean>()
    /**
     * The only emission here is the "no longer available" message, sent when a highlight fetch
     * produces an empty list.
     */
    private val errorSubject: PublishSubject<String> = PublishSubject.create<String>()

    /**
     * Other classes can read the store, but only this class can replace it. Every publish to
     * observers goes through this object.
     */
    var screenStore = CommentsScreenStore()
        private set

    /**
     * A Right post becomes a one-element list holding a PostElement, and it carries the store's
     * current cursors and counts. This matters because mergeComments publishes the result's
     * cursors: without them, a post arriving after a comments page would wipe that page's paging
     * state. A Left post becomes an empty response.
     */
    private fun Observable<Either<BasicError, WallPost>>.postToCommentsElements(): Observable<CommentsElementsResponse> {
        return this.map {
            val wallPost = it.rightOrNull()
            if (wallPost != null) {
                CommentsElementsResponse(mutableListOf<CommentsScreenElement>(CommentsScreenElement.PostElement(wallPost)), screenStore.olderPage, screenStore.olderPageCount, screenStore.newerPage, screenStore.newerPageCount)
            } else {
                CommentsElementsResponse(ArrayList(), null)
            }
        }
    }

    /**
     * On a Right, maps the returned comment with the reply flag, announces it on the bus under the
     * given commentId, and wraps it. Any Left is replaced by a new BasicError, so the original
     * error is not passed on.
     */
    private fun mapCreatedComment(commentId: String, reply: Boolean,
                                  it: Either<BasicError, CreateCommentResponseDto>): Either<BasicError, CreateCommentResponse> {
        val basicResult = it.rightOrNull()
        if (basicResult != null) {
            val newComment = commentMapper.toCommentV2(basicResult.comment, reply)

            postCommentsUpdated(commentId, newComment)

            return Either.Right(CreateCommentResponse(newComment))
        } else {
            return Either.Left(BasicError())
        }
    }

    /**
     * The event carries the id the edit was requested for, together with the freshly mapped
     * comment.
     */
    private fun postCommentsUpdated(commentId: String, newComment: CommentV2) {
        discipleEventBus.post(CommentEvent.CommentUpdated(commentId, newComment))
    }

    /**
     * Each replies response is mapped to comment elements, and its meta.next becomes newerPage.
     * When a next cursor exists, the result is emitted only after that next page has been fetched
     * and its reply count stored in newerPageCount; a failed count gives 0. A Left response gives
     * an empty list with no cursor.
     */
    private fun Observable<Either<BasicError, CommentRepliesResponseDto>>.toNewerRepliesElements(): Observable<CommentsElementsResponse> {
        return flatMap {
            val repliesResponse = it.rightOrNull()
            val result = repliesToElements(repliesResponse)
            result.newerPage = repliesResponse?.meta?.next

            // Preload the following page to know how many replies it holds
            if (repliesResponse?.meta?.next != null) {
                commentsService.repliesNextPage(repliesResponse.meta.next ?: "")
                    .map { either ->
                        result.newerPageCount = either.rightOrNull()?.replies?.size ?: 0
                        // The same result object is mutated and then emitted, so the count lands
                        // on the response that mergeReplies receives.
                        result
                    }
            } else {
                Observable.just(result)
            }
        }
    }

    /**
     * This mirrors toNewerRepliesElements but fills only olderPage and olderPageCount. Its output
     * therefore never carries a newer cursor, which callers have to account for.
     */
    private fun Observable<Either<BasicError, CommentRepliesResponseDto>>.toOlderRepliesElements(): Observable<CommentsElementsResponse> {
        return flatMap {
            val repliesResponse = it.rightOrNull()
            val result = repliesToElements(repliesResponse)
            result.olderPage = repliesResponse?.meta?.next

            // Preload the following page to know how many replies it holds
            if (repliesResponse?.meta?.next != null) {
                commentsService.repliesNextPage(repliesResponse.meta.next ?: "")
                    .map { either ->
                        result.olderPageCount = either.rightOrNull()?.replies?.size ?: 0
                        result
                    }
            } else {
                Observable.just(result)
            }
        }
    }

    /**
     * Only the newer side comes from the response. The older cursor and count are copied from the
     * store so that mergeComments, which stores whatever the result carries, leaves the older
     * paging state as it was.
     */
    private fun Observable<Either<BasicError, CommentsResponseDto>>.toNewerCommentsElements(): Observable<CommentsElementsResponse> {
        return this.flatMap {
            val commentsResponse = it.rightOrNull()
            val result = commentsToElements(commentsResponse)
            result.newerPage = commentsResponse?.meta?.next
            result.olderPage = screenStore.olderPage
            result.olderPageCount = screenStore.olderPageCount

            // Preload the following page to know how many comments it holds
            if (commentsResponse?.meta?.next != null) {
                commentsService.nextPage(commentsResponse.meta.next ?: "")
                    .map { either ->
                        result.newerPageCount = either.rightOrNull()?.comments?.size ?: 0
                        result
                    }
            } else {
                Observable.just(result)
            }
        }
    }

    /**
     * This is the mirror of toNewerCommentsElements: the response fills the older side, and the
     * newer cursor and count are copied from the store. It is used for the first page of
     * fetchComments and fetchFileComments, and for every later older page.
     */
    private fun Observable<Either<BasicError, CommentsResponseDto>>.toOlderCommentsElements(): Observable<CommentsElementsResponse> {
        return this.flatMap {
            val commentsResponse = it.rightOrNull()
            val result = commentsToElements(commentsResponse)
            result.olderPage = commentsResponse?.meta?.next
            result.newerPage = screenStore.newerPage
            result.newerPageCount = screenStore.newerPageCount

            // Preload the following page to know how many comments it holds
            if (commentsResponse?.meta?.next != null) {
                commentsService.nextPage(commentsResponse.meta.next ?: "")
                    .map { either ->
                        result.olderPageCount = either.rightOrNull()?.comments?.size ?: 0
                        result
                    }
            } else {
                Observable.just(result)
            }
        }
    }

    /**
     * Asks for up to 10 post comments in ascending order from the highlight's date and appends
     * them to the highlight's own list. The highlight object is mutated and passed downstream, so
     * after loadOlderComments followed by this method it holds both windows. The next page is
     * fetched only when a newer cursor exists, and only to count its items.
     */
    private fun Observable<CommentHighlight>.loadNewerComments(postId: String): Observable<CommentHighlight> {
        return this.flatMap { highlight ->
            commentsService.getComments("posts", postId, highlight.date?.toString(), "asc", 10)
                .map {
                    val commentsResponse = it.rightOrNull()
                    highlight.comments.addAll(commentsResponse?.comments ?: ArrayList())
                    highlight.newerPage = commentsResponse?.meta?.next
                    highlight
                }
                .flatMap { h ->
                    if (h.newerPage != null) {
                        commentsService.nextPage(h.newerPage ?: "")
                            .map {
                                h.newerPageCount = it.rightOrNull()?.comments?.size ?: 0
                                h
                            }
                    } else {
                        Observable.just(h)
                    }
                }
        }
    }

    /**
     * Asks for up to 10 post comments in descending order from the highlight date and appends
     * them. The raw older cursor is then stored, and the following page is fetched to fill
     * olderPageCount.
     */
    private fun Observable<CommentHighlight>.loadOlderComments(postId: String): Observable<CommentHighlight> {
        return this.flatMap { highlight ->
            commentsService.getComments("posts", postId, highlight.date?.toString(), "desc", 10)
                .map {
                    val commentsResponse = it.rightOrNull()
                    highlight.comments.addAll(commentsResponse?.comments ?: ArrayList())
                    highlight.olderPage = commentsResponse?.meta?.next
                    highlight
                }
                .flatMap { h ->
                    commentsService.nextPage(h.olderPage ?: "")
                        .map {
                            h.olderPageCount = it.rightOrNull()?.comments?.size ?: 0
                            h
                        }
                }
        }
    }

    /**
     * This is the reply version of loadNewerComments: up to 10 replies of commentId in ascending
     * order from the highlight date, with the following page fetched only to count its replies.
     */
    private fun Observable<CommentHighlight>.loadNewerReplies(commentId: String): Observable<CommentHighlight> {
        return this.flatMap { highlight ->
            commentsService.getReplies(commentId, highlight.date?.toString(), "asc", 10)
                .map {
                    val repliesResponse = it.rightOrNull()
                    highlight.comments.addAll(repliesResponse?.replies ?: ArrayList())
                    highlight.newerPage = repliesResponse?.meta?.next
                    highlight
                }
                .flatMap { h ->
                    commentsService.repliesNextPage(h.newerPage ?: "")
                        .map {
                            h.newerPageCount = it.rightOrNull()?.replies?.size ?: 0
                            h
                        }
                }
        }
    }

    /**
     * Asks for up to 10 older replies of commentId in descending order from the highlight date.
     * The count request runs only when an older cursor came back; otherwise the highlight is
     * emitted unchanged.
     */
    private fun Observable<CommentHighlight>.loadOlderReplies(commentId: String): Observable<CommentHighlight> {
        return this.flatMap { highlight ->
            commentsService.getReplies(commentId, highlight.date?.toString(), "desc", 10)
                .map {
                    val repliesResponse = it.rightOrNull()
                    highlight.comments.addAll(repliesResponse?.replies ?: ArrayList())
                    highlight.olderPage = repliesResponse?.meta?.next
                    highlight
                }
                .flatMap { h ->
                    if (h.olderPage != null) {
                        commentsService.repliesNextPage(h.olderPage ?: "")
                            .map {
                                h.olderPageCount = it.rightOrNull()?.replies?.size ?: 0
                                h
                            }
                    } else {
                        Observable.just(h)
                    }
                }
        }
    }

    // A highlighted reply is positioned by the publish date of its parent comment
    private fun Observable<Either<BasicError, CommentResponseDto>>.toCommentHighlight(): Observable<CommentHighlight> {
        // The result is a CommentHighlight with the comment's id, its replyToId, the chosen date
        // and an empty list. The later comment-window loads add to that list, and their date
        // queries are centred on this date.
        return flatMap {
            val comment = it.rightOrNull()!!.comment
            val publishedAt: Observable<DateTime> = if (comment.replyToId != null) {
                commentsService.getComment(comment.replyToId!!)
                    .map { either -> either.rightOrNull()!!.comment.publishedAt }
            } else {
                Observable.just(comment.publishedAt)
            }
            publishedAt.map { dateTime ->
                CommentHighlight(comment.id.toString(), comment.replyToId, dateTime, ArrayList())
            }
        }
    }

    /**
     * Unlike toCommentHighlight, this keeps the reply's own publish date, so the reply windows in
     * loadHighlightedReplies are centred on the reply itself.
     */
    private fun Observable<Either<BasicError, CommentResponseDto>>.toReplyHighlight(): Observable<CommentHighlight> {
        return this.flatMap {
            val comment = it.rightOrNull()!!.comment
            Observable.just(
                CommentHighlight(comment.id.toString(), comment.replyToId, comment.publishedAt, ArrayList())
            )
        }
    }

    /**
     * The collected raw DTOs are wrapped in a response with empty pagination, so the mapper can
     * handle them as one page. Likes are written onto the DTOs before mapping, and badges onto the
     * mapped comments afterwards. The highlight's cursors, counts, id and replyToId are passed
     * straight into the response.
     */
    private fun Observable<CommentHighlight>.highlightToCommentsElements(): Observable<CommentsElementsResponse> {
        return map { commentsHighlight ->
            val commentsResponse = CommentsResponseDto(MetaPaginationDto2(), commentsHighlight.comments)
            loadLikes(commentsResponse.comments)
            val page = commentMapper.mapComments(commentsResponse)
            loadBadges(page.comments)
            val items = page.comments.map {
                CommentsScreenElement.CommentElement(it)
            }.toMutableList<CommentsScreenElement>()

            CommentsElementsResponse(
                items,
                commentsHighlight.olderPage,
                commentsHighlight.olderPageCount,
                commentsHighlight.newerPage,
                commentsHighlight.newerPageCount,
                commentsHighlight.id,
                commentsHighlight.replyToId
            )
        }
    }

    /**
     * Builds the new top-level order. Reply elements and reply "load more" elements are detached,
     * new elements replace existing ones that share an id, the older and newer load elements are
     * rebuilt from the result, everything is sorted by sortKey, and the detached reply groups are
     * re-inserted after their parents. The result's cursors become the store's cursors through
     * publishPage.
     */
    private fun mergeComments(result: CommentsElementsResponse) {
        val newItems = result.elements
        val existingItems = screenStore.current.elements

        // Replies and their "load more" elements are taken out and put back after their parents
        val repliesPerComment = existingItems
            .filterIsInstance<CommentsScreenElement.CommentElement>()
            .filter { it.comment.replyToId != null }
            .groupBy { it.comment.replyToId }
        // The removal acts on the store's current element list itself.
        repliesPerComment.forEach { existingItems.removeAll(it.value) }

        val moreRepliesPerComment = existingItems
            .filterIsInstance<CommentsScreenElement.LoadMoreRepliesElement>()
            .groupBy { it.commentId }
        moreRepliesPerComment.forEach { existingItems.removeAll(it.value) }

        // Elements from the new batch win whenever an id matches. An existing element is kept only
        // if its id is new to the batch, except that a PostElement is kept in every case.
        val newIds = newItems.map { it.id }
        val mergedItems = newItems.toMutableList()
        for (item in existingItems) {
            if (item is CommentsScreenElement.PostElement || !newIds.contains(item.id)) {
                mergedItems.add(item)
            }
        }

        // At most one LoadOlderElement survives. For example, a result with olderPage "x" and
        // olderPageCount 10 ends up with LoadOlderElement(10), while a null olderPage removes the
        // element altogether.
        val olderElement = mergedItems.find { it is CommentsScreenElement.LoadOlderElement }
        if (olderElement != null) {
            mergedItems.remove(olderElement)
        }
        if (result.olderPage != null) {
            mergedItems.add(CommentsScreenElement.LoadOlderElement(result.olderPageCount))
        }

        // This is the same rebuild for the newer side, driven by result.newerPage and
        // result.newerPageCount.
        val newerElement = mergedItems.find { it is CommentsScreenElement.LoadNewerElement }
        if (newerElement != null) {
            mergedItems.remove(newerElement)
        }
        if (result.newerPage != null) {
            mergedItems.add(CommentsScreenElement.LoadNewerElement(result.newerPageCount))
        }

        mergedItems.sortBy { it.sortKey }

        // Each reply group goes directly after its parent, followed by that parent's load-more
        // element. For example, a parent at index 3 with 2 replies puts them at 4 and 5 and the
        // load-more element at 6. A group whose parent is no longer in the list is dropped.
        for ((commentId, replies) in repliesPerComment) {
            val parent = mergedItems.find { it.id == commentId }
            val moreReplies = moreRepliesPerComment[commentId] ?: emptyList()
            if (parent != null) {
                val index = mergedItems.indexOf(parent) + 1
                mergedItems.addAll(index, replies)
                mergedItems.addAll(index + replies.size, moreReplies)
            }
        }

        // Only the merged elements and highlightedCommentId go into the published response. The
        // cursors and counts are stored separately in the store.
        screenStore.publishPage(
            CommentsElementsResponse(mergedItems, highlightedCommentId = result.highlightedCommentId),
            result.olderPage,
            result.newerPage,
            result.newerPageCount,
            result.olderPageCount
        )
    }

    /**
     * Rewrites the reply block under one parent. If the parent is absent, it returns without
     * publishing. The parent is assumed to be a CommentElement.
     */
    private fun mergeReplies(commentId: String, result: CommentsElementsResponse) {
        val newReplies = result.elements
        val existingItems = screenStore.current.elements
        val parent = existingItems.find { it.id == commentId } ?: return
        val parentElement = parent as CommentsScreenElement.CommentElement
        // The index is taken before any removals. It stays correct as long as the removed replies
        // and load-more element come after the parent.
        val parentIndex = existingItems.indexOf(parentElement)
        val items = existingItems.toMutableList()

        // The old load-more element is dropped. A new one is added further down only when the
        // result has a newer cursor.
        val moreRepliesElement = items.find {
            it is CommentsScreenElement.LoadMoreRepliesElement && it.commentId == commentId
        }
        if (moreRepliesElement != null) {
            items.remove(moreRepliesElement)
        }

        // On a duplicate id the existing reply is kept and the incoming one skipped, which is the
        // opposite of mergeComments.
        val replies = items.filter {
            it is CommentsScreenElement.CommentElement && it.comment.replyToId == commentId
        }.toMutableList()
        val replyIds = replies.map { it.id }
        items.removeAll(replies)
        for (reply in newReplies) {
            if (!replyIds.contains(reply.id)) {
                replies.add(reply)
            }
        }

        val newerPage = result.newerPage
        if (newerPage != null) {
            replies.add(CommentsScreenElement.LoadMoreRepliesElement(result.newerPageCount, newerPage, commentId))
        }
        replies.sortBy { it.sortKey }

        // The older-replies state is written onto the parent element itself. For example, an older
        // cursor of null marks olderRepliesLoaded as true.
        parentElement.olderRepliesCount = result.olderPageCount
        parentElement.olderRepliesPage = result.olderPage
        parentElement.olderRepliesLoaded = parentElement.olderRepliesPage == null

        items.addAll(parentIndex + 1, replies)

        // Subtracts the number of replies now shown, then caps at one page of 10: totalCount 25
        // and 18 replies give 7, totalCount 40 and 18 give 10.
        val remaining = parentElement.comment.commentMetadata.repliesCount - replies.count { it is CommentsScreenElement.CommentElement }
        // When more replies are shown than repliesCount reports, the value goes negative: a count
        // of 3 with 5 shown gives -2.
        parentElement.repliesToLoadCount = if (remaining < 10) remaining else 10

        // The list is published without the paging arguments, so the store's top-level cursors
        // stay unchanged.
        screenStore.publish(CommentsElementsResponse(items, highlightedCommentId = result.highlightedCommentId))
    }

    /**
     * A null response, which comes from a Left, gives an empty list. Otherwise likes are set
     * before mapping and badges after it.
     */
    private fun repliesToElements(
        repliesResponse: CommentRepliesResponseDto?
    ): CommentsElementsResponse {
        return if (repliesResponse != null) {
            loadLikes(repliesResponse.replies)
            val results = commentMapper.mapReplies(
                repliesResponse
            )
            loadBadges(results.comments)

            val items: MutableList<CommentsScreenElement> = results.comments.map {
                CommentsScreenElement.CommentElement(it)
            }.toMutableList()

            CommentsElementsResponse(
                items
            )
        } else {
            CommentsElementsResponse(mutableListOf())
        }
    }

    /**
     * This is the top-level counterpart of repliesToElements, with the same null handling and the
     * same order of likes, then mapping, then badges.
     */
    private fun commentsToElements(comments: CommentsResponseDto?): CommentsElementsResponse {
        return if (comments != null) {
            loadLikes(comments.comments)
            val items = commentMapper.mapComments(comments)
            loadBadges(items.comments)
            val resultSet: MutableList<CommentsScreenElement> = items.comments.map {
                CommentsScreenElement.CommentElement(it)
            }.toMutableList()

            CommentsElementsResponse(resultSet)
        } else {
            CommentsElementsResponse(mutableListOf())
        }
    }

    /**
     * Makes a blocking badge request inside the calling stream, so a failure there reaches that
     * stream's onErrorReturn. Comments without an entry get an empty list. If an id appears twice
     * in the reply, toMap keeps the last entry.
     */
    private fun loadBadges(list: List<CommentV2>) {
        val commentIds: List<Long> = list.map { it.id.toLong() }
        if (commentIds.isNotEmpty()) {
            val badges = commentsService.getBadges(commentIds.toList()).badges
            val badgesPerCommentId = badges.map { it.commentId to it.badges }.toMap()

            list.forEach { comment ->
                comment.badges = badgesPerCommentId[comment.id] ?: emptyList()
            }
        }
    }

    /**
     * Likes are optional: any exception is logged and swallowed so the comments still load with
     * their default liked value. An empty id list skips the request.
     */
    private fun loadLikes(list: List<CommentDto>) {
        val ids = commentMapper.likeableIds(list)
        try {
            if (ids.isNotEmpty()) {
                val likes = commentsService.getLikes("Comment", ids.toList()).likes
                val likedIds = likes.map { it.likeableId }.toHashSet()
                list.forEach { comment ->
                    comment.liked = likedIds.contains(comment.id)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("CommentsRepositoryV2Impl", "Don't fail comments loading process if loading likes fails")
        }
    }

    /**
     * Sends the request to editComment rather than a create call. A Right result is mapped and
     * announced as CommentUpdated, and a stream error becomes a Left that holds the throwable.
     */
    override fun postComment(
            commentId: String,
            createCommentRequest: CreateCommentRequest,
            reply: Boolean
    ): Observable<Either<BasicError, CreateCommentResponse>> {
        val request = CommentMapperFunctions.toCreateCommentRequestDto(createCommentRequest)
        return commentsService.editComment(commentId, request)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .map { mapCreatedComment(commentId, reply, it) }
                .onErrorReturn { Either.Left(BasicError(throwable = it)) }
    }

    /**
     * Swaps the element that shares the comment's id while keeping its position. If no element
     * matches, nothing is published.
     */
    override fun saveComment(comment: CommentV2) {
        val existingItems = screenStore.current.elements.toMutableList()
        val oldComment = existingItems.find { it.id == comment.id } ?: return
        val indexOfOld = existingItems.indexOf(oldComment)

        // The replaced element's badges are carried over. A non-comment element, or one without
        // badges, gives an empty list.
        val badges = (oldComment as? CommentsScreenElement.CommentElement)?.comment?.badges
        comment.badges = badges ?: emptyList()

        val existingCommentItem = CommentsScreenElement.CommentElement(comment)

        existingItems.remove(oldComment)
        existingItems.add(indexOfOld, existingCommentItem)

        screenStore.publish(CommentsElementsResponse(existingItems))
    }

    /**
     * Inserts one new comment. A top-level comment goes at the end; a reply goes after its parent
     * and the parent's current replies. If a reply's parent is missing, it returns without
     * publishing.
     */
    override fun updateComment(comment: CommentV2) {
        val existingItems = screenStore.current.elements
        // Add comment to the current list
        val memorizedNewItems = existingItems.toMutableList()

        if (comment.replyToId != null) {
            // Add reply after its parent comment and the parent's replies
            val parentComment = existingItems.find { it.id == comment.replyToId } as? CommentsScreenElement.CommentElement ?: return
            val repliesCount = existingItems
                .filterIsInstance<CommentsScreenElement.CommentElement>()
                .filter { it.comment.replyToId == comment.replyToId }
                .size
            // For example, a parent at index 2 with 3 replies at 3 to 5 puts the new reply at 6,
            // which pushes any load-more element from 6 to 7.
            memorizedNewItems.add(
                memorizedNewItems.indexOf(parentComment) + 1 + repliesCount,
                CommentsScreenElement.CommentElement(comment)
            )
        } else {
            memorizedNewItems.add(CommentsScreenElement.CommentElement(comment))
        }

        // Update post comment counter
        val post = memorizedNewItems.filterIsInstance<CommentsScreenElement.PostElement>().getOrNull(0)?.post
        // The post's comment count is raised by one in place on its metadata, for replies as well
        // as top-level comments. Without metadata, nothing changes.
        var commentsCount = post?.metadata?.commentsCount ?: 0
        val stats = post?.metadata
        if (stats != null) {
            commentsCount++
            stats.commentsCount = commentsCount
        }
        screenStore.publish(CommentsElementsResponse(memorizedNewItems))
    }

    /**
     * Shows the post and a window of comments around a target comment. For a reply, the window is
     * centred on the parent, and the reply's own siblings load afterwards. An empty result falls
     * back to a normal refresh.
     */
    override fun fetchCommentsWithHighlight(postId: String, commentId: String): Disposable {
        loadingSubject.onNext(true)
        screenStore.clear()
        val postFromCache = postsCache.getPost(postId)
        val getPost: Observable<Either<BasicError, WallPost>> = if (postFromCache == null) {
            postsRepository.getPostById(postId.toLong())
        } else {
            Observable.just(Either.Right(postFromCache))
        }

        // These locals are captured by the subscriber, replaced when a follow-up load starts, and
        // disposed together with the returned Disposable.
        var loadPostWithCommentsDisposable: Disposable = Disposables.disposed()
        var loadRepliesForSpecificReplyDisposable: Disposable = Disposables.disposed()

        val commentHighlight = commentsService.getComment(commentId)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .toCommentHighlight()

        // Only a Right post is turned into an element here. The highlight window loads older
        // comments first and newer ones second, and both land in the same highlight before
        // mapping.
        return getPost.filter { it.rightOrNull() != null }.postToCommentsElements()
            .mergeWith(
                commentHighlight
                    .loadOlderComments(postId)
                    .loadNewerComments(postId)
                    .highlightToCommentsElements()
            )
            .onErrorReturn { CommentsElementsResponse(ArrayList()) }
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .doOnDispose {
                loadPostWithCommentsDisposable.dispose()
                loadRepliesForSpecificReplyDisposable.dispose()
            }
            .subscribe { commentsResponse ->
                val replyId = commentsResponse.highlightedCommentId
                // Loading stays true when a parent's window arrives, because the highlighted
                // reply's siblings are still to come.
                loadingSubject.onNext(commentsResponse.parentCommentId != null)
                // An empty batch, including the empty response that any stream error is turned
                // into, shows the message and reloads the post's comments with refresh set.
                if (commentsResponse.elements.size == 0) {
                    errorSubject.onNext("This comment is no longer available")
                    loadPostWithCommentsDisposable = fetchComments(postId, true)
                } else if (commentsResponse.parentCommentId != null && replyId != null) {
                    mergeComments(commentsResponse)
                    loadRepliesForSpecificReplyDisposable = loadHighlightedReplies(commentsResponse.parentCommentId, replyId)
                } else {
                    mergeComments(commentsResponse)
                }
            }
    }

    /**
     * Loads the first 10 replies in ascending order, adds likes and badges, and sorts them by
     * publish date, oldest first. A Left passes through unchanged. Reply creation in
     * handleUploadResponse uses this.
     */
    fun loadSortedReplies(commentId: String): Observable<Either<BasicError, CommentsPage>> {
        return commentsService.getReplies(commentId, null, "asc", 10)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .map { either ->
                either.flatMap { commentsReplies ->
                    loadLikes(commentsReplies.replies)
                    val page = commentMapper.mapReplies(commentsReplies)
                    loadBadges(page.comments)
                    val sortedComments = page.comments.toMutableList()
                    sortedComments.sortWith(Comparator { first, second -> first.publishedAt.compareTo(second.publishedAt) })
                    Either.Right(page.copy(sortedComments))
                }
            }
    }

    /**
     * Every service emission is mapped to Right(commentId). The screen list is updated separately,
     * by removeCommentLocally.
     */
    override fun deleteComment(commentId: String): Observable<Either<BasicError, String>> {
        return commentsService.deleteComment(commentId)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .map { Either.Right(commentId) }
    }

    /**
     * Removes a comment and its direct replies, then lowers the post's comment count by the number
     * removed. For example, a comment with 3 replies lowers it by 4. The list is published even
     * when the id is not found.
     */
    override fun removeCommentLocally(commentId: String) {
        val oldItems = screenStore.current.elements.toMutableList()
        val comment = oldItems.find { it is CommentsScreenElement.PostElement } as CommentsScreenElement.PostElement?
        val commentItem = oldItems.find { it.id == commentId }
        // Remove all replies if comment was deleted
        if (commentItem != null) {
            val replies = oldItems
                .filterIsInstance<CommentsScreenElement.CommentElement>()
                .filter { it.comment.replyToId == commentId }
            oldItems.remove(commentItem)
            oldItems.removeAll(replies)
            comment?.decreaseCommentsCount(replies.size + 1)
        }

        screenStore.publish(CommentsElementsResponse(oldItems))
    }

    /**
     * Uploads the files first, then builds the request from the builder the uploader filled in,
     * creates the comment, and finally maps and announces it. A null progress listener is replaced
     * by a no-op one.
     */
    override fun postCommentWithMedia(assetType: String, postId: String, parentId: String?, createCommentRequest: CreateCommentRequest, uploadFiles: List<UploadMediaFile>, uploadProgressListener: ProgressListener?): Observable<Either<BasicError, CreateCommentResponse>> {
        val commentRequestBuilder = CommentRequestBuilder()

        val progressListener: ProgressListener = uploadProgressListener ?: NoOpUploadProgressListener()

        return uploadService.uploadMedia(uploadFiles, progressListener, commentRequestBuilder)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { response ->
                    buildComment(createCommentRequest, assetType, postId, parentId, response)
                }
                .flatMap { response ->
                    handleUploadResponse(parentId, postId, uploadFiles, response)
                }
    }

    /**
     * The Right report response is mapped to a CommentThread through ReportResultMapper, and a
     * Left passes through.
     */
    override fun reportComment(reason: String, commentId: String): Observable<Either<BasicError, CommentThread>> {
        val request = ReportCommentRequestDto(reason, commentId)
        return commentsService.reportComment(request)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .map { reportResult(it) }
    }

    /**
     * Without an older cursor, it returns an already disposed Disposable and requests nothing. On
     * error, the store's cursors and counts are passed back so the merge republishes with the
     * paging unchanged.
     */
    override fun fetchCommentsPage(): Disposable {
        val nextPage = screenStore.olderPage ?: return Disposables.disposed()
        val commentsPage = commentsService.nextPage(nextPage)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
        return commentsPage.filter { it.rightOrNull() != null }.toOlderCommentsElements()
            .onErrorReturn { CommentsElementsResponse(ArrayList(), screenStore.olderPage, screenStore.olderPageCount, screenStore.newerPage, screenStore.newerPageCount) }
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe {
                mergeComments(it)
            }
    }

    /**
     * toOlderRepliesElements never sets newerPage, and mergeReplies drops the existing load-more
     * element. Adding that element to the new batch keeps the newer-replies control in place.
     */
    override fun fetchOlderRepliesPage(commentId: String, nextPage: String): Disposable {
        val repliesPage = commentsService.repliesNextPage(nextPage)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
        return repliesPage.toOlderRepliesElements()
            .onErrorReturn { CommentsElementsResponse(ArrayList()) }
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe {
                val newerElement = screenStore.current.elements.find { e ->
                    e is CommentsScreenElement.LoadMoreRepliesElement && e.commentId == commentId
                }
                if (newerElement != null) {
                    it.elements.add(newerElement)
                }
                mergeReplies(commentId, it)
                loadingSubject.onNext(false)
            }
    }

    /**
     * Whatever the like call emits, the comment is fetched again and that copy is mapped with
     * isUpdated set.
     */
    override fun setCommentLiked(commentId: String, liked: Boolean): Observable<Either<BasicError, Comment>> {
        return when (liked) {
            true -> commentsService.likeComment(commentId)
            false -> commentsService.unlikeComment(commentId)
        }.subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { commentsService.getComment(commentId) }
            .map { likedMapper(it) }
    }

    /**
     * Loads the first 10 comments of a file in descending order. No post element is loaded for
     * files.
     */
    override fun fetchFileComments(postId: String): Disposable {
        loadingSubject.onNext(true)
        screenStore.clear()
        return commentsService
            .getComments("files", postId, null, "desc", 10)
            .toOlderCommentsElements()
            .onErrorReturn { CommentsElementsResponse(ArrayList()) }
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe {
                mergeComments(it)
                loadingSubject.onNext(false)
            }
    }

    /**
     * Without a newer cursor, it returns an already disposed Disposable and requests nothing.
     */
    override fun fetchNewerCommentsPage(): Disposable {
        val nextPage = screenStore.newerPage ?: return Disposables.disposed()
        val commentsPage = commentsService.nextPage(nextPage)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
        return commentsPage.toNewerCommentsElements()
            .onErrorReturn { CommentsElementsResponse(ArrayList()) }
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe {
                mergeComments(it)
            }
    }

    /**
     * With refresh set, or when the cache misses, the post is loaded from the repository. Each
     * merged emission, whether the post or the first comments page, is merged separately and sets
     * loading back to false.
     */
    override fun fetchComments(postId: String, refresh: Boolean): Disposable {
        loadingSubject.onNext(true)
        screenStore.clear()
        val postFromCache = postsCache.getPost(postId)
        val getPost: Observable<Either<BasicError, WallPost>> = if (!refresh && postFromCache != null) {
            Observable.just(Either.Right(postFromCache))
        } else {
            postsRepository.getPostById(postId.toLong())
        }
        return getPost
            .postToCommentsElements()
            .mergeWith(commentsService.getComments("posts", postId, null, "desc", 10).toOlderCommentsElements())
            .onErrorReturn { CommentsElementsResponse(ArrayList()) }
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe {
                mergeComments(it)
                loadingSubject.onNext(false)
            }
    }

    /**
     * toNewerRepliesElements leaves the older fields unset, and mergeReplies writes the result's
     * older fields onto the parent. Copying the parent's current values first keeps them intact.
     */
    override fun fetchNewerRepliesPage(commentId: String, nextPage: String): Disposable {
        val repliesPage = commentsService.repliesNextPage(nextPage)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
        return repliesPage.toNewerRepliesElements()
            .onErrorReturn { CommentsElementsResponse(ArrayList()) }
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe {
                val parent = screenStore.current.elements.find { e -> e.id == commentId } as? CommentsScreenElement.CommentElement
                if (parent != null) {
                    it.olderPage = parent.olderRepliesPage
                    it.olderPageCount = parent.olderRepliesCount ?: 0
                }
                mergeReplies(commentId, it)
                loadingSubject.onNext(false)
            }
    }

    /**
     * Loads the first 10 replies in descending order. Their older cursor ends up on the parent
     * through mergeReplies.
     */
    override fun fetchReplies(commentId: String): Disposable {
        val replies = commentsService.getReplies(commentId, null, "desc", 10)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
        return replies.toOlderRepliesElements()
            .onErrorReturn { CommentsElementsResponse(ArrayList()) }
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe {
                mergeReplies(commentId, it)
                loadingSubject.onNext(false)
            }
    }

    /**
     * Loads the replies on both sides of the reply's own date and marks the reply as highlighted
     * before merging them under commentId.
     */
    private fun loadHighlightedReplies(commentId: String, replyId: String): Disposable {
        val reply = commentsService.getComment(replyId)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
        return reply.toReplyHighlight()
            .loadOlderReplies(commentId)
            .loadNewerReplies(commentId)
            .highlightToCommentsElements()
            .onErrorReturn { CommentsElementsResponse(ArrayList()) }
            .subscribe {
                it.highlightedCommentId = replyId
                mergeReplies(commentId, it)
                loadingSubject.onNext(false)
            }
    }

    /**
     * The loading signal is what callers receive as the commenting-allowed stream.
     */
    override fun isCommentingAllowed(): PublishSubject<Boolean> = loadingSubject

    /**
     * This is a PublishSubject, so a subscriber receives only lists published after it subscribes.
     */
    override fun observeComments(): PublishSubject<CommentsElementsResponse> = screenStore.results

    override fun onError(): PublishSubject<String> = errorSubject

    /**
     * Only a Right is mapped; a Left stays as it is.
     */
    private fun reportResult(either: Either<BasicError, ReportCommentResponseDto>): Either<BasicError, CommentThread> {
        return either.flatMap(ReportResultMapper)
    }

    /**
     * Always wraps the mapped report thread in Right.
     */
    object ReportResultMapper : Function1<ReportCommentResponseDto, Either<BasicError, CommentThread>> {
        override fun invoke(commentResponseDto: ReportCommentResponseDto): Either<BasicError, CommentThread> {
            val comment = CommentMapperFunctions.toCommentThread(commentResponseDto.report)
            return Either.Right(comment)
        }
    }

    /**
     * Only a Right is mapped; a Left stays as it is.
     */
    private fun likedMapper(either: Either<BasicError, CommentResponseDto>): Either<BasicError, Comment> {
        return either.flatMap(CommentLikedMapper)
    }

    /**
     * Maps the refetched comment and sets isUpdated before wrapping it in Right.
     */
    object CommentLikedMapper : Function1<CommentResponseDto, Either<BasicError, Comment>> {
        override fun invoke(commentResponse: CommentResponseDto): Either<BasicError, Comment> {
            val result = CommentMapperFunctions.toComment(commentResponse.comment)
            result.isUpdated = true
            return Either.Right(result)
        }
    }

    /**
     * A failed upload short-circuits into an observable of that Left. A successful upload builds
     * the request from the filled builder and creates the comment under the asset type, post and
     * optional parent.
     */
    private fun buildComment(createCommentRequest: CreateCommentRequest, assetType: String, postId: String, parentId: String?, response: Either<BasicError, CommentRequestBuilder>): Observable<Either<BasicError, CreateCommentResponseDto>> {
        return response.fold(JustErrorMapper) { commentRequestBuilder ->
            val request = commentRequestBuilder.build(createCommentRequest)
            commentsService.createComment(assetType, postId, parentId, request)
        }
    }

    /**
     * Turns an upload error into a one-item stream, so the flatMap chain continues with a Left.
     */
    object JustErrorMapper : Function1<BasicError, Observable<Either<BasicError, CreateCommentResponseDto>>> {
        override fun invoke(basicError: BasicError): Observable<Either<BasicError, CreateCommentResponseDto>> {
            return Observable.just(Either.Left(basicError))
        }
    }

    /**
     * This is the same short-circuit for the final response type.
     */
    object JustErrorPassthrough : Function1<BasicError, Observable<Either<BasicError, CreateCommentResponse>>> {
        override fun invoke(it: BasicError): Observable<Either<BasicError, CreateCommentResponse>> {
            return Observable.just(Either.Left(it))
        }
    }

    /**
     * A successful creation is mapped, given badges and announced with CommentCreated, whose flag
     * comes from whether any upload has lazy media. A reply then waits for the parent's sorted
     * replies; a top-level comment is returned at once.
     */
    private fun handleUploadResponse(parentId: String?, postId: String, uploadFiles: List<UploadMediaFile>, response: Either<BasicError, CreateCommentResponseDto>): Observable<Either<BasicError, CreateCommentResponse>> {
        return response.fold(JustErrorPassthrough) { createdComment ->
            val newComment = commentMapper.toCommentV2(createdComment.comment, parentId != null)
            loadBadges(listOf(newComment))
            discipleEventBus.post(CommentEvent.CommentCreated(postId, newComment, uploadFiles.hasLazyMedia()))
            if (parentId != null) {
                // A reply is returned together with the parent's replies
                Observable.zip(
                    Observable.just(newComment),
                    loadSortedReplies(parentId),
                    BiFunction<CommentV2, Either<BasicError, CommentsPage>, Either<BasicError, CreateCommentResponse>> { commentV2, repliesResponse ->
                        val replies = repliesResponse.rightOrNull()
                        val parentCommentId = parentId.toLong()
                        val hasMedia = commentV2.media.isNotEmpty()
                        // If loading the replies failed, replies is null and the response is built
                        // without them.
                        Either.Right(CreateCommentResponse(commentV2, parentCommentId, hasMedia, replies))
                    }
                )
            } else {
                Observable.just<Either<BasicError, CreateCommentResponse>>(Either.Right(CreateCommentResponse(newComment)))
            }
        }
    }

    /**
     * Used when the caller passes no progress listener.
     */
    class NoOpUploadProgressListener : ProgressListener {
        override fun onProgress(progress: Int) {
        }
    }

    /**
     * Holds the list now shown and the top-level paging state. publish leaves the cursors alone,
     * while publishPage replaces them.
     */
    class CommentsScreenStore {
        var olderPage: String? = null
            private set
        var newerPage: String? = null
            private set
        var newerPageCount: Int = 0
            private set
        var olderPageCount: Int = 0
            private set
        /**
         * Starts empty and is swapped out on every publish.
         */
        var current: CommentsElementsResponse = CommentsElementsResponse(ArrayList(), null)
            private set
        val results: PublishSubject<CommentsElementsResponse> = PublishSubject.create()

        fun publish(result: CommentsElementsResponse) {
            current = result
            results.onNext(result)
        }

        /**
         * The newer count comes before the older count in the argument list.
         */
        fun publishPage(result: CommentsElementsResponse, olderPage: String?, newerPage: String?, newerPageCount: Int, olderPageCount: Int) {
            current = result
            this.olderPage = olderPage
            this.newerPage = newerPage
            this.newerPageCount = newerPageCount
            this.olderPageCount = olderPageCount
            results.onNext(result)
        }

        /**
         * Resets the list without emitting anything and keeps the old cursors.
         */
        fun clear() {
            current = CommentsElementsResponse(ArrayList(), null)
        }
    }

    companion object
}
