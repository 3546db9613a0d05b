package app.comments

import be.m_2
import core.either.Either
import gg.e0_2
import hh.t_2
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
 * Comment operations; most calls return a stream of Either, so a request error arrives as a
 * BasicError value rather than a thrown exception.
 */
interface CommentService {
    fun createComment(postId: String, threadId: String, parentId: String, createCommentRequest: CreateCommentRequestDto): m_2<Either<BasicError, CreateCommentResponseDto>>

    fun deleteComment(commentId: String): m_2<Either<BasicError, e0_2>>

    fun editComment(commentId: String, createCommentRequest: CreateCommentRequestDto): m_2<Either<BasicError, CreateCommentResponseDto>>

    /**
     * Unlike most methods here, this returns the response directly instead of wrapping it in a
     * stream and Either.
     */
    fun getLikes(commentId: String, userIds: LongArray): CommentsLikesResponseDto

    fun getCommentSummary(commentId: String): m_2<Either<BasicError, e0_2>>

    fun getComments(postId: String): m_2<Either<BasicError, t_2<e0_2>>>

    /**
     * Fetches one page of a thread's comments; later pages can be fetched by URL through nextPage.
     */
    fun getCommentsPage(postId: String, threadId: String, sortOrder: String, cursor: String, page: Int): m_2<Either<BasicError, CommentsResponseDto>>

    fun getCommentReplies(postId: String, threadId: String, parentId: String, page: Int): m_2<Either<BasicError, CommentRepliesResponseDto>>

    /**
     * Returns the badges result directly, with no stream or Either around it.
     */
    fun getBadges(commentIds: LongArray): CommentBadgesResponseDto

    fun getComment(commentId: String): m_2<Either<BasicError, CommentResponseDto>>

    fun reportComment(request: ReportCommentRequestDto): m_2<Either<BasicError, ReportCommentResponseDto>>

    /**
     * Takes a complete page URL rather than building one from a post and thread ID.
     */
    fun nextPage(url: String): m_2<Either<BasicError, CommentsResponseDto>>

    fun repliesNextPage(url: String): m_2<Either<BasicError, CommentRepliesResponseDto>>
}
