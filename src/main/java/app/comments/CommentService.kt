/*
 * Declares the comment operations the app calls: create, edit, delete, like, unlike, report and
 * read comments, replies, badges and likes. Most calls return an m_2 stream carrying an Either,
 * with a BasicError on the left and the response DTO on the right. getLikes and getBadges instead
 * return their DTO directly. Paging starts with getComments or getReplies and continues by passing
 * a page URL to nextPage or repliesNextPage, which return the same response types.
 */
package app.comments

import io.reactivex.Observable as m_2
import core.either.Either
import okhttp3.ResponseBody as e0_2
import retrofit2.Response as t_2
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

interface CommentService {
    /**
     * parentId is the only nullable argument. The body uses the same CreateCommentRequestDto type
     * as editComment, and both calls return CreateCommentResponseDto.
     */
    fun createComment(type: String, postId: String, parentId: String?, createCommentRequest: CreateCommentRequestDto): m_2<Either<BasicError, CreateCommentResponseDto>>

    fun deleteComment(commentId: String): m_2<Either<BasicError, e0_2>>

    fun editComment(commentId: String, createCommentRequest: CreateCommentRequestDto): m_2<Either<BasicError, CreateCommentResponseDto>>

    /**
     * No stream or Either wraps this result, so a failure cannot come back as a BasicError, and
     * the call returns only once the DTO exists.
     */
    fun getLikes(likeableType: String, likeableIds: List<Long>): CommentsLikesResponseDto

    fun likeComment(commentId: String): m_2<Either<BasicError, e0_2>>

    /**
     * Unlike likeComment, the e0_2 body here is wrapped in t_2, so callers unwrap one more level.
     */
    fun unlikeComment(commentId: String): m_2<Either<BasicError, t_2<e0_2>>>

    /**
     * afterTimestamp may be null, while sortOrder and limit are always required. getReplies takes
     * the same paging arguments, keyed by commentId.
     */
    fun getComments(type: String, postId: String, afterTimestamp: String?, sortOrder: String, limit: Int): m_2<Either<BasicError, CommentsResponseDto>>

    fun getReplies(commentId: String, afterTimestamp: String?, sortOrder: String, limit: Int): m_2<Either<BasicError, CommentRepliesResponseDto>>

    fun getBadges(commentIds: List<Long>): CommentBadgesResponseDto

    fun getComment(commentId: String): m_2<Either<BasicError, CommentResponseDto>>

    fun reportComment(request: ReportCommentRequestDto): m_2<Either<BasicError, ReportCommentResponseDto>>

    /**
     * Takes a full URL instead of ids and yields the same CommentsResponseDto as getComments, so
     * every page can go through one handler.
     */
    fun nextPage(url: String): m_2<Either<BasicError, CommentsResponseDto>>

    fun repliesNextPage(url: String): m_2<Either<BasicError, CommentRepliesResponseDto>>
}
