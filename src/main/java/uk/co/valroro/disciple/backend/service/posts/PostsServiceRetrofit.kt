/*
 * Declares the calls for feeds, single posts, likes, comments, polls, reports, notification blocks
 * and share links. Feed reads return PostsResponseDto, and nextPage loads a further page from a
 * full URL the caller already holds. The id-list lookups for poll votes, likes and badges return
 * Single rather than Observable. Several writes take an untyped body, which the converter of the
 * Retrofit given to create serializes.
 */
package uk.co.valroro.disciple.backend.service.posts

import io.reactivex.Observable as m_2
import io.reactivex.Single as t_2
import okhttp3.ResponseBody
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
import uk.co.valroro.disciple.core.repository.posts.model.entity.NotificationBlockResponseDto
import uk.co.valroro.disciple.core.service.comments.dto.CreateCommentRequestDto
import uk.co.valroro.disciple.core.service.comments.dto.CreateCommentResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.CreatePostRequestDto
import uk.co.valroro.disciple.core.service.posts.dto.CreatePostResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.LikesResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PollVoteResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostBadgesResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostLikesResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostShareLinkResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostsResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.ReportRequestDto
import uk.co.valroro.disciple.core.service.posts.dto.ReportResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.VotesResponseDto

interface PostsServiceRetrofit {
    @GET("/api/v2/recent_posts")
    fun getOneFeed(): m_2<PostsResponseDto>

    @GET("/api/v2/posts/{post_id}")
    fun getPost(@Path("post_id") postId: String): m_2<PostResponseDto>

    @GET("/api/v2/users/{user_id}/recent_posts")
    fun getRecentPostsByAuthor(@Path("user_id") userId: String): m_2<PostsResponseDto>

    /**
     * Wall id and sort type are both path segments, so the sort type picks the endpoint itself,
     * and asset type filters it through the query.
     */
    @GET("/api/v2/walls/{wall_id}/{sort_type}")
    fun getWallPosts(
        @Path("wall_id") wallId: String,
        @Path("sort_type") sortType: String,
        @Query("asset_type") assetType: String
    ): m_2<PostsResponseDto>

    /**
     * Path values are URL-encoded, so a hashtag passed as "#news" is sent as "%23news", and a
     * slash in it cannot add a segment.
     */
    @GET("/api/v2/hashtags/{text}/posts")
    fun getPostsWithHashtag(@Path("text") hashtag: String): m_2<PostsResponseDto>

    @GET("/api/v2/posts/{post_id}/liking_users")
    fun getPostLikes(@Path("post_id") postId: String): m_2<PostLikesResponseDto>

    /**
     * Retrofit repeats an array query once per element. Ids 3 and 7 give question_ids[]=3 and
     * question_ids[]=7, and an empty array adds no parameter.
     */
    @GET("/api/v2/account/poll_votes")
    fun getPollVotes(@Query("question_ids[]") questionIds: LongArray): t_2<VotesResponseDto>

    /**
     * The ids are vararg after a fixed parameter, so callers write getLikes(type, 1, 2). They
     * expand the same way as the poll ids.
     */
    @GET("/api/v2/account/likes")
    fun getLikes(
            @Query("likeable_type") likeableType: String,
            @Query("likeable_ids[]") vararg likeableIds: Long
    ): t_2<LikesResponseDto>

    /**
     * With no leading slash, this path is resolved relative to the base URL's path.
     */
    @GET("api/v2/posts/badges")
    fun getBadges(
            @Query("ids[]") vararg eventIdParams: Long
    ): t_2<PostBadgesResponseDto>

    @GET
    fun nextPage(@Url url: String): m_2<PostsResponseDto>

    @POST("/api/v1/posts")
    fun createPost(@Body body: CreatePostRequestDto): m_2<PostResponseDto>

    @PATCH("/api/v2/posts/{post-id}")
    fun editPost(
            @Path("post-id") postId: String,
            @Body editPostRequest: CreatePostRequestDto
    ): m_2<CreatePostResponseDto>

    /**
     * likeType fills the first path segment, so one call serves several resource collections on
     * the same like route. deleteLike uses the matching path.
     */
    @POST("/api/v1/{likeType}/{post-id}/like")
    fun createLike(
            @Path("likeType") likeType: String,
            @Path("post-id") postId: String,
            @Body body: Any
    ): m_2<ResponseBody>

    @DELETE("/api/v1/{likeType}/{post-id}/like")
    fun deleteLike(
            @Path("likeType") likeType: String,
            @Path("post-id") postId: String
    ): m_2<Response<ResponseBody>>

    /**
     * Here the post id is a Long, while the other calls take it as a String.
     */
    @POST("/api/v1/{type}/{post-id}/comments")
    fun createComment(
            @Path("type") type: String,
            @Path("post-id") postId: Long,
            @Body body: CreateCommentRequestDto
    ): m_2<CreateCommentResponseDto>

    @POST("/api/v1/polling/questions/{question_id}/vote")
    fun voteOnPoll(
            @Path("question_id") questionId: String,
            @Body body: Any
    ): m_2<PollVoteResponseDto>

    @POST("/api/v1/posts/{id}/reports")
    fun reportPost(
            @Path("id") postId: String,
            @Body body: ReportRequestDto
    ): m_2<ReportResponseDto>

    @DELETE("/api/v1/posts/{post_id}")
    fun deletePost(@Path("post_id") postId: String): m_2<Response<ResponseBody>>

    @GET("/api/v1/posts/{post_id}/post_notification_block")
    fun getPostNotificationBlock(@Path("post_id") postId: String): m_2<NotificationBlockResponseDto>

    /**
     * The three notification-block calls share one path and differ only by method: GET reads, POST
     * creates and DELETE removes.
     */
    @POST("/api/v1/posts/{post_id}/post_notification_block")
    fun createPostNotificationBlock(@Path("post_id") postId: String, @Body body: Any): m_2<ResponseBody>

    @DELETE("/api/v1/posts/{post_id}/post_notification_block")
    fun deletePostNotificationBlock(@Path("post_id") postId: String): m_2<ResponseBody>

    /**
     * Despite its get prefix, this sends a POST with a body.
     */
    @POST("/api/v1/posts/{post_id}/post_share_links")
    fun getShareLink(@Path("post_id") postId: String, @Body body: Any): m_2<PostShareLinkResponseDto>


    companion object factory {
        fun create(retrofit: Retrofit): PostsServiceRetrofit {
            return retrofit.create(PostsServiceRetrofit::class.java)
        }
    }
}
