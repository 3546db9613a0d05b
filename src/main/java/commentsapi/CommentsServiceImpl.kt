/*
 * Adapts the Retrofit comment endpoints to the CommentService contract by forwarding each call
 * with its arguments rearranged where the two signatures differ. The stream calls go through
 * toEither, so subscribers branch on Left or Right instead of handling an error signal. Paging
 * works by handing a page link string back through nextPage or repliesNextPage. The only state
 * held is the Retrofit interface.
 */
package commentsapi

import app.comments.CommentService
import app.result.toEither
import core.either.Either
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import uk.co.valroro.disciple.backend.service.comments.CommentsServiceRetrofit
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.comments.dto.CommentBadgesResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentRepliesResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentsLikesResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentsResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CreateCommentRequestDto
import uk.co.valroro.disciple.core.service.comments.dto.CreateCommentResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.ReportCommentRequestDto
import uk.co.valroro.disciple.core.service.comments.dto.ReportCommentResponseDto

/**
 * CommentService over the comment endpoints. Stream calls report a failure as a Left; the badge and
 * like lookups are blocking and throw like the Retrofit calls they wrap.
 */
class CommentsServiceImpl(private val retrofit: CommentsServiceRetrofit) : CommentService {

    /**
     * parentId may be null and is forwarded unchanged alongside the post type and post id.
     */
    override fun createComment(type: String, postId: String, parentId: String?, createCommentRequest: CreateCommentRequestDto): Observable<Either<BasicError, CreateCommentResponseDto>> =
        retrofit.createGenericComment(type, postId, parentId, createCommentRequest).toEither()

    override fun deleteComment(commentId: String): Observable<Either<BasicError, ResponseBody>> =
        retrofit.deleteComment(commentId).toEither()

    override fun editComment(commentId: String, createCommentRequest: CreateCommentRequestDto): Observable<Either<BasicError, CreateCommentResponseDto>> =
        retrofit.editComment(commentId, createCommentRequest).toEither()

    /**
     * The id list is spread into a vararg of longs, so an empty list sends no ids at all; for [3,
     * 7] the Retrofit call receives 3 and 7 as two separate arguments.
     */
    override fun getLikes(likeableType: String, likeableIds: List<Long>): CommentsLikesResponseDto =
        retrofit.getLikes(likeableType, *likeableIds.toLongArray())

    /**
     * Liking sends the fixed comments type segment with an empty string body; unliking uses the
     * same segment with no body.
     */
    override fun likeComment(commentId: String): Observable<Either<BasicError, ResponseBody>> =
        retrofit.createLike(COMMENTS, commentId, "").toEither()

    /**
     * Unlike likeComment, this keeps the whole Retrofit Response, so a caller can read the status
     * code as well as the body.
     */
    override fun unlikeComment(commentId: String): Observable<Either<BasicError, Response<ResponseBody>>> =
        retrofit.deleteLike(COMMENTS, commentId).toEither()

    /**
     * The argument order differs between the two signatures: limit moves ahead of sortOrder for
     * the Retrofit call, so a swap here would pass them crosswise.
     */
    override fun getComments(type: String, postId: String, afterTimestamp: String?, sortOrder: String, limit: Int): Observable<Either<BasicError, CommentsResponseDto>> =
        retrofit.getComments(type, postId, afterTimestamp, limit, sortOrder).toEither()

    override fun getReplies(commentId: String, afterTimestamp: String?, sortOrder: String, limit: Int): Observable<Either<BasicError, CommentRepliesResponseDto>> =
        retrofit.getReplies(commentId, afterTimestamp, limit, sortOrder).toEither()

    /**
     * Same vararg spread as getLikes; an empty list sends no ids.
     */
    override fun getBadges(commentIds: List<Long>): CommentBadgesResponseDto =
        retrofit.getBadges(*commentIds.toLongArray())

    override fun getComment(commentId: String): Observable<Either<BasicError, CommentResponseDto>> =
        retrofit.getComment(commentId).toEither()

    /**
     * The comment id is read from the request and passed separately, while the request itself also
     * goes along.
     */
    override fun reportComment(request: ReportCommentRequestDto): Observable<Either<BasicError, ReportCommentResponseDto>> =
        retrofit.reportComment(request.commentId, request).toEither()

    /**
     * Takes a page link as one whole string; replies have their own call, repliesNextPage, because
     * their response DTO differs.
     */
    override fun nextPage(url: String): Observable<Either<BasicError, CommentsResponseDto>> =
        retrofit.nextPage(url).toEither()

    override fun repliesNextPage(url: String): Observable<Either<BasicError, CommentRepliesResponseDto>> =
        retrofit.repliesNextPage(url).toEither()

    private companion object {
        /** The like path's type segment for a comment. */
        const val COMMENTS = "comments"
    }
}
