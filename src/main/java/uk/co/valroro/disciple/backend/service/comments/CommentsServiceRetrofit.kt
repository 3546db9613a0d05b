/*
 * Declares the comment endpoints as a Retrofit interface: creating, replying to, editing, deleting
 * and reporting comments, liking their parent resource, and reading comments, replies, likes and
 * badges. Listing is paged by after_timestamp on the first request, and later pages are fetched by
 * URL through nextPage and repliesNextPage. Most calls return an RxJava Observable, while
 * getBadges and getLikes return their DTO directly. An instance comes from the companion's create.
 */
package uk.co.valroro.disciple.backend.service.comments

import io.reactivex.Observable as m_2
import okhttp3.ResponseBody as e0_2
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import uk.co.valroro.disciple.core.service.comments.dto.CommentBadgesResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentRepliesResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentsLikesResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CommentsResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CreateCommentRequestDto
import uk.co.valroro.disciple.core.service.comments.dto.CreateCommentResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.ReportCommentRequestDto
import uk.co.valroro.disciple.core.service.comments.dto.ReportCommentResponseDto

interface CommentsServiceRetrofit {
    /**
     * createComment, createGenericComment and replyToComment all post to this same path and differ
     * only in the reply_to_id query parameter.
     */
    @POST("/api/v1/{type}/{post-id}/comments")
    fun createComment(
        @Path("type") type: String,
        @Path("post-id") postId: String,
        @Body body: CreateCommentRequestDto
    ): m_2<CreateCommentResponseDto>

    /**
     * Retrofit drops a query parameter whose value is null, so a null replyTo sends the request
     * without reply_to_id.
     */
    @POST("/api/v1/{type}/{post-id}/comments")
    fun createGenericComment(
        @Path("type") type: String,
        @Path("post-id") postId: String,
        @Query("reply_to_id") replyTo: String?,
        @Body body: CreateCommentRequestDto
    ): m_2<CreateCommentResponseDto>

    @POST("/api/v1/{likeType}/{post-id}/like")
    fun createLike(
        @Path("likeType") likeType: String,
        @Path("post-id") postId: String,
        @Body body: Any
    ): m_2<e0_2>

    /**
     * Only the comment id is needed here, unlike creation, which is addressed by resource type and
     * post id.
     */
    @DELETE("/api/v1/comments/{comment_id}")
    fun deleteComment(
        @Path("comment_id") commentId: String
    ): m_2<e0_2>

    /**
     * The Response wrapper exposes the HTTP status and headers alongside the body.
     */
    @DELETE("/api/v1/{likeType}/{post-id}/like")
    fun deleteLike(
        @Path("likeType") likeType: String,
        @Path("post-id") postId: String
    ): m_2<Response<e0_2>>

    @PATCH("/api/v2/comments/{comment_id}")
    fun editComment(
        @Path("comment_id") commentId: String,
        @Body body: CreateCommentRequestDto
    ): m_2<CreateCommentResponseDto>

    /**
     * Unlike the other paths, this one has no leading slash, so Retrofit resolves it relative to
     * the base URL's path rather than the host root. Each id becomes a separate ids[] parameter,
     * for example ids[]=3&ids[]=7.
     */
    @GET("api/v2/comments/badges")
    fun getBadges(
        @Query("ids[]") vararg ids: Long
    ): CommentBadgesResponseDto

    @GET("/api/v1/comments/{comment_id}")
    fun getComment(
        @Path("comment_id") commentId: String
    ): m_2<CommentResponseDto>

    /**
     * A null afterTimestamp omits after_timestamp, which is how the first page is requested.
     */
    @GET("/api/v1/{type}/{post-id}/comments?limit=10&sort_order=desc")
    fun getComments(
        @Path("type") type: String,
        @Path("post-id") postId: String,
        @Query("after_timestamp") afterTimestamp: String?,
        @Query("limit") perPage: Int,
        @Query("sort_order") sortOrder: String
    ): m_2<CommentsResponseDto>

    /**
     * Sends the same likes request as the article service's getLikesCount but reads the result
     * into the comments likes DTO.
     */
    @GET("/api/v2/account/likes")
    fun getLikes(
        @Query("likeable_type") likeableType: String,
        @Query("likeable_ids[]") vararg likeableIds: Long
    ): CommentsLikesResponseDto

    /**
     * Replies are addressed by the parent comment id alone, with the same null-omits-parameter
     * rule for afterTimestamp.
     */
    @GET("/api/v1/comments/{commentId}/replies?limit=20&sort_order=asc")
    fun getReplies(
        @Path("commentId") id: String,
        @Query("after_timestamp") afterTimestamp: String?,
        @Query("limit") perPage: Int,
        @Query("sort_order") sortOrder: String
    ): m_2<CommentRepliesResponseDto>

    /**
     * The whole request target comes from url, resolved against the base URL, so a full page link
     * can be followed as it is.
     */
    @GET
    fun nextPage(
        @Url url: String
    ): m_2<CommentsResponseDto>

    /**
     * Follows a replies page URL in the same way as nextPage but reads the body as a replies DTO.
     */
    @GET
    fun repliesNextPage(
        @Url url: String
    ): m_2<CommentRepliesResponseDto>

    /**
     * replyTo is non-null here, so reply_to_id is always sent, unlike createGenericComment.
     */
    @POST("/api/v1/{type}/{post-id}/comments")
    fun replyToComment(
        @Path("type") type: String,
        @Path("post-id") postId: String,
        @Query("reply_to_id") replyTo: String,
        @Body body: CreateCommentRequestDto
    ): m_2<CreateCommentResponseDto>

    @POST("/api/v1/comments/{id}/reports")
    fun reportComment(
        @Path("id") id: String,
        @Body body: ReportCommentRequestDto
    ): m_2<ReportCommentResponseDto>

    companion object factory {
        fun create(retrofit: Retrofit): CommentsServiceRetrofit {
            return retrofit.create(CommentsServiceRetrofit::class.java)
        }
    }
}
