/*
 * Declares comment operations for posting, saving, updating, deleting, reporting and liking
 * comments, and for fetching pages of comments and replies. One-shot requests return an Observable
 * of Either, with a BasicError on the Left and the result on the Right. The fetch methods return
 * only a Disposable and carry no data back themselves. Comment lists reach callers as values only
 * through observeComments, and onError is a separate stream of strings.
 */
package app.comments3

import app.comments5.Comment
import app.comments5.CreateCommentRequest
import app.comments5.CreateCommentResponseV2
import postmodel.CommentThread
import io.reactivex.Observable as m_2
import core.either.Either
import io.reactivex.disposables.Disposable as c_2
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFile
import upload.ProgressListener

interface CommentsRepository {
    fun postComment(commentId: String, createCommentRequest: CreateCommentRequest, reply: Boolean): m_2<Either<BasicError, CreateCommentResponseV2>>

    fun saveComment(comment: CommentV2)

    fun updateComment(comment: CommentV2)

    fun fetchCommentsWithHighlight(postId: String, commentId: String): c_2

    fun deleteComment(commentId: String): m_2<Either<BasicError, String>>

    fun removeCommentLocally(commentId: String)

    /**
     * The media upload takes the asset type and the post and parent ids, and the listener receives
     * upload progress while the files are sent.
     */
    fun postCommentWithMedia(
        assetType: String,
        postId: String,
        parentId: String?,
        createCommentRequest: CreateCommentRequest,
        uploadFiles: List<UploadMediaFile>,
        uploadProgressListener: ProgressListener?
    ): m_2<Either<BasicError, CreateCommentResponseV2>>

    fun reportComment(reason: String, commentId: String): m_2<Either<BasicError, CommentThread>>

    fun fetchCommentsPage(): c_2

    fun fetchOlderRepliesPage(commentId: String, nextPage: String): c_2

    fun setCommentLiked(commentId: String, liked: Boolean): m_2<Either<BasicError, Comment>>

    fun fetchFileComments(postId: String): c_2

    /**
     * isCommentingAllowed emits a plain Boolean with no Either around it, so it has no error value
     * of its own.
     */
    fun isCommentingAllowed(): m_2<Boolean>

    fun fetchNewerCommentsPage(): c_2

    fun fetchComments(postId: String, refresh: Boolean): c_2

    fun observeComments(): m_2<CommentsElementsResponse>

    fun onError(): m_2<String>

    fun fetchNewerRepliesPage(commentId: String, nextPage: String): c_2

    fun fetchReplies(commentId: String): c_2
}
