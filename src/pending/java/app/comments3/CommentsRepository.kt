package app.comments3

import app.comments5.Comment
import app.comments5.CreateCommentRequest
import app.comments5.CreateCommentResponseV2
import app.common.CommentThread
import be.m_2
import core.either.Either
import fe.c_2
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFile
import upload.ProgressListener

/**
 * Calls that return a stream report a failed request as a Left value in the stream. Other errors
 * are exposed separately through onError.
 */
interface CommentsRepository {
    /**
     * The wasReply flag is passed alongside the request body, separately from any reply id it may
     * hold.
     */
    fun postComment(postId: String, content: CreateCommentRequest, wasReply: Boolean): m_2<Either<BasicError, CreateCommentResponseV2>>

    fun saveComment(comment: CommentV2)

    fun updateComment(comment: CommentV2)

    fun editComment(commentId: String, content: String): c_2

    fun deleteComment(commentId: String): m_2<Either<BasicError, String>>

    fun removeCommentLocally(commentId: String)

    /**
     * The media upload takes explicit comment and reply ids, and the listener receives upload
     * progress while the files are sent.
     */
    fun postCommentWithMedia(
        postId: String,
        commentId: String,
        replyToId: String,
        commentRequest: CreateCommentRequest,
        media: List<UploadMediaFile>,
        listener: ProgressListener
    ): m_2<Either<BasicError, CreateCommentResponseV2>>

    fun fetchComment(postId: String, commentId: String): m_2<Either<BasicError, CommentThread>>

    fun clearComments(): c_2

    fun reportComment(commentId: String, reason: String): c_2

    /**
     * The first flag selects whether the initial page is requested or the next page continues from
     * the stored position.
     */
    fun fetchCommentsPage(postId: String, first: Boolean): m_2<Either<BasicError, Comment>>

    fun hideComment(commentId: String): c_2

    fun isCommentingAllowed(): m_2<Boolean>

    fun refreshComments(): c_2

    fun setCommentLiked(commentId: String, toLike: Boolean): c_2

    fun observeComments(): m_2<CommentsElementsResponse>

    fun onError(): m_2<String>

    fun replyToComment(commentId: String, replyCommentId: String): c_2

    fun dismissComment(commentId: String): c_2
}
