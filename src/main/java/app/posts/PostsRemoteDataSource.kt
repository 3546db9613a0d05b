/*
 * Implements PostService on top of the Retrofit posts API. Most single-item calls are mapped so
 * that success becomes Either.Right and any error becomes Either.Left wrapping a BasicError. Those
 * streams therefore complete normally, and subscribers must inspect the Either instead of handling
 * onError. Feed, page and hashtag calls pass the Retrofit stream through untouched, so their
 * errors still reach onError. The Single-returning batch lookups are subscribed on the IO
 * scheduler here, while the Observable calls leave scheduling to the caller.
 */
package app.posts

import app.posts.service.PostService
import core.either.Either
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody as Empty
import retrofit2.Response
import uk.co.valroro.disciple.backend.service.posts.PostsServiceRetrofit
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.model.entity.NotificationBlockResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.CreatePostRequestDto
import uk.co.valroro.disciple.core.service.posts.dto.CreatePostResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.LikesResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PollVoteResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostBadgesResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostShareLinkResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostsResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.ReportRequestDto
import uk.co.valroro.disciple.core.service.posts.dto.ReportResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.VotesResponseDto

class PostsRemoteDataSource(
        private val retrofit: PostsServiceRetrofit
) : PostService {

    /**
     * Sends the id with a blank second argument. The map and onErrorReturn pair turns the response
     * body into Right, and any failure, including an HTTP error status raised by the RxJava
     * adapter, into Left.
     */
    override fun createPostNotificationBlock(postId: String): Observable<Either<BasicError, Empty>> {
        return retrofit
                .createPostNotificationBlock(postId, "")
                .map { it.toNotificationBlockCreated() }
                .onErrorReturn { it.toNotificationBlockCreatedFailure() }
    }

    /**
     * Uses the same Right/Left mapping as creating the block, and passes the body of the delete
     * response on as it is.
     */
    override fun deletePostNotificationBlock(postId: String): Observable<Either<BasicError, Empty>> {
        return retrofit
                .deletePostNotificationBlock(postId)
                .map { it.toNotificationBlockDeleted() }
                .onErrorReturn { it.toNotificationBlockDeletedFailure() }
    }

    /**
     * Wraps the fetched post in Right and any error in Left, so network and HTTP failures arrive
     * as values rather than through onError.
     */
    override fun getPost(postId: String): Observable<Either<BasicError, PostResponseDto>> {
        return retrofit.getPost(postId)
                .map { it.toGetPostSuccess() }
                .onErrorReturn { it.toGetPostFailure() }
    }

    /**
     * Spreads the LongArray into the Retrofit vararg. Errors are not mapped, so they reach the
     * Single's onError, and subscribeOn moves the request off the subscribing thread.
     */
    override fun getBadges(ids: LongArray): Single<PostBadgesResponseDto> {
        return retrofit.getBadges(*ids).subscribeOn(Schedulers.io())
    }

    /**
     * Applies the same Either mapping as getPost, here for the post's notification block.
     */
    override fun getPostNotificationBlock(postId: String): Observable<Either<BasicError, NotificationBlockResponseDto>> {
        return retrofit
                .getPostNotificationBlock(postId)
                .map { it.toGetNotificationBlockSuccess() }
                .onErrorReturn { it.toGetNotificationBlockFailure() }
    }

    /**
     * Sends a blank second argument with the id, and the share link comes back in Right.
     */
    override fun getShareLink(postId: String): Observable<Either<BasicError, PostShareLinkResponseDto>> {
        return retrofit.getShareLink(postId, "")
                .map { it.toShareLinkSuccess() }
                .onErrorReturn { it.toShareLinkFailure() }
    }

    /**
     * Sends the post id taken from the request as a separate argument, alongside the whole
     * request.
     */
    override fun reportPost(request: ReportRequestDto): Observable<Either<BasicError, ReportResponseDto>> {
        return retrofit.reportPost(request.postId, request)
                .map { it.toReportSuccess() }
                .onErrorReturn { it.toReportFailure() }
    }

    /**
     * Returned unmapped: errors surface through onError, and no scheduler is set here.
     */
    override fun getOneFeed(): Observable<PostsResponseDto> {
        return retrofit.getOneFeed()
    }

    /**
     * Forwards the wall, sort type and asset type strings unchanged; the result is unmapped, like
     * getOneFeed.
     */
    override fun getWallPosts(wall: String, sortType: String, assetType: String): Observable<PostsResponseDto> {
        return retrofit.getWallPosts(wall, sortType, assetType)
    }

    /**
     * Calls the recent-posts-by-author endpoint with userId; the result is unmapped, so errors
     * reach onError.
     */
    override fun getPostsPage(userId: String, page: Int?): Observable<PostsResponseDto> {
        return retrofit.getRecentPostsByAuthor(userId)
    }

    /**
     * A created post arrives as Right carrying the PostResponseDto, and failures arrive as Left.
     */
    override fun createPost(request: CreatePostRequestDto): Observable<Either<BasicError, PostResponseDto>> {
        return retrofit.createPost(request)
                .map { it.toCreatePostSuccess() }
                .onErrorReturn { it.toCreatePostFailure() }
    }

    /**
     * Because the whole Retrofit Response is wrapped, a non-2xx status still comes back as Right,
     * so callers must check isSuccessful or the code. Only transport or conversion failures become
     * Left.
     */
    override fun deletePost(postId: String): Observable<Either<BasicError, Response<Empty>>> {
        return retrofit.deletePost(postId)
                .map { it.toDeletePostSuccess() }
                .onErrorReturn { it.toDeletePostFailure() }
    }

    /**
     * Forwards the hashtag text as given, without mapping.
     */
    override fun getPostsWithHashtag(text: String): Observable<PostsResponseDto> {
        return retrofit.getPostsWithHashtag(text)
    }

    /**
     * Unlike createPost, the edit result is typed as CreatePostResponseDto.
     */
    override fun editPost(
            postId: String,
            request: CreatePostRequestDto
    ): Observable<Either<BasicError, CreatePostResponseDto>> {
        return retrofit.editPost(postId, request)
                .map { it.toEditPostSuccess() }
                .onErrorReturn { it.toEditPostFailure() }
    }

    /**
     * Sends the question id with a blank second argument, and the vote response comes back in
     * Right.
     */
    override fun votePoll(questionId: String): Observable<Either<BasicError, PollVoteResponseDto>> {
        return retrofit.voteOnPoll(questionId, "")
                .map { it.toPollVoteSuccess() }
                .onErrorReturn { it.toPollVoteFailure() }
    }

    /**
     * Requests the given url directly; the result is unmapped, so errors reach onError.
     */
    override fun nextPage(url: String): Observable<PostsResponseDto> {
        return retrofit.nextPage(url)
    }

    /**
     * Unliking a post sends a delete-like request for type "posts"; createLike does the reverse by
     * creating one.
     */
    override fun deleteLike(postId: String): Observable<Either<BasicError, Response<Empty>>> {
        // As with deletePost, the wrapped Response means an HTTP error status still yields Right.
        return retrofit.deleteLike("posts", postId)
                .map { it.toUnlikeSuccess() }
                .onErrorReturn { it.toUnlikeFailure() }
    }

    /**
     * Forwards the likeable type as given, whereas createLike and deleteLike fix it to "posts".
     * The ids are spread into the vararg, and the request runs on the IO scheduler.
     */
    override fun getLikes(likeableType: String, ids: LongArray): Single<LikesResponseDto> {
        return retrofit.getLikes(likeableType, *ids).subscribeOn(Schedulers.io())
    }

    /**
     * Unlike getBadges and getLikes, passes the array whole rather than spreading it.
     */
    override fun getPollVotes(ids: LongArray): Single<VotesResponseDto> {
        return retrofit.getPollVotes(ids).subscribeOn(Schedulers.io())
    }

    /**
     * Sends the fixed type "posts", the id and a blank third argument, and the response body
     * becomes Right.
     */
    override fun createLike(postId: String): Observable<Either<BasicError, Empty>> {
        return retrofit.createLike("posts", postId, "")
                .map { it.toLikeSuccess() }
                .onErrorReturn { it.toLikeFailure() }
    }

    /**
     * Extension helpers that build the Either values. Every failure helper builds a BasicError
     * from code -1, the throwable's localized message (or an empty string when it has none) and
     * the throwable itself, so the original cause stays reachable.
     */
    companion object {
        private fun Throwable.toPollVoteFailure(): Either<BasicError, PollVoteResponseDto> =
                Either.Left(BasicError(-1, localizedMessage
                        ?: "", this))

        /**
         * Success helpers only wrap the receiver in Right and change nothing in it.
         */
        private fun PollVoteResponseDto.toPollVoteSuccess(): Either<BasicError, PollVoteResponseDto> =
                Either.Right(this)

        private fun Throwable.toCreatePostFailure(): Either<BasicError, PostResponseDto> =
                Either.Left(BasicError(-1, localizedMessage ?: "", this))

        private fun PostResponseDto.toCreatePostSuccess(): Either<BasicError, PostResponseDto> =
                Either.Right(this)

        private fun ReportResponseDto.toReportSuccess(): Either<BasicError, ReportResponseDto> =
                Either.Right(this)

        private fun Throwable.toReportFailure(): Either<BasicError, ReportResponseDto> =
                Either.Left(BasicError(-1, localizedMessage ?: "", this))

        private fun PostShareLinkResponseDto.toShareLinkSuccess(): Either<BasicError, PostShareLinkResponseDto> =
                Either.Right(this)

        private fun Throwable.toShareLinkFailure(): Either<BasicError, PostShareLinkResponseDto> =
                Either.Left(BasicError(-1, localizedMessage
                        ?: "", this))

        private fun NotificationBlockResponseDto.toGetNotificationBlockSuccess(): Either<BasicError, NotificationBlockResponseDto> =
                Either.Right(this)

        private fun Throwable.toGetNotificationBlockFailure(): Either<BasicError, NotificationBlockResponseDto> =
                Either.Left(BasicError(-1, localizedMessage
                        ?: "", this))

        private fun PostResponseDto.toGetPostSuccess(): Either<BasicError, PostResponseDto> =
                Either.Right(this)

        private fun Throwable.toGetPostFailure(): Either<BasicError, PostResponseDto> =
                Either.Left(BasicError(-1, localizedMessage ?: "", this))

        private fun CreatePostResponseDto.toEditPostSuccess(): Either<BasicError, CreatePostResponseDto> =
                Either.Right(this)

        private fun Throwable.toEditPostFailure(): Either<BasicError, CreatePostResponseDto> =
                Either.Left(BasicError(-1, localizedMessage ?: "", this))

        private fun Throwable.toNotificationBlockDeletedFailure(): Either<BasicError, Empty> =
                Either.Left(BasicError(-1, localizedMessage ?: "", this))

        /**
         * Empty is the import alias for okhttp3.ResponseBody, so these helpers wrap raw response
         * bodies.
         */
        private fun Empty.toNotificationBlockDeleted(): Either<BasicError, Empty> = Either.Right(this)

        /**
         * Wrapping the Response keeps its status code and headers available to callers.
         */
        private fun Response<Empty>.toDeletePostSuccess(): Either<BasicError, Response<Empty>> =
                Either.Right(this)

        private fun Throwable.toDeletePostFailure(): Either<BasicError, Response<Empty>> =
                Either.Left(BasicError(-1, localizedMessage ?: "", this))

        private fun Response<Empty>.toUnlikeSuccess(): Either<BasicError, Response<Empty>> =
                Either.Right(this)

        private fun Throwable.toUnlikeFailure(): Either<BasicError, Response<Empty>> =
                Either.Left(BasicError(-1, localizedMessage ?: "", this))

        private fun Empty.toNotificationBlockCreated(): Either<BasicError, Empty> = Either.Right(this)

        private fun Throwable.toNotificationBlockCreatedFailure(): Either<BasicError, Empty> =
                Either.Left(BasicError(-1, localizedMessage ?: "", this))

        private fun Throwable.toLikeFailure(): Either<BasicError, Empty> =
                Either.Left(BasicError(-1, localizedMessage ?: "", this))

        private fun Empty.toLikeSuccess(): Either<BasicError, Empty> = Either.Right(this)

    }
}
