/*
 * Declares the posts backend as reactive calls, with m_2 imported as io.reactivex.Observable. Feed
 * and page calls emit PostsResponseDto directly, so their failures arrive through onError.
 * Single-post and mutation calls wrap their result in the Either alias d_2, with BasicError on the
 * left. The batch lookups for badges, likes and poll votes return Single. Paged feeds start from
 * getOneFeed, getWallPosts or getPostsPage, and following pages are fetched with nextPage using a
 * URL.
 */
package app.posts.service

import io.reactivex.Observable as m_2
import okhttp3.ResponseBody as e0_2
import retrofit2.Response as t_2
import core.either.Either as d_2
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
import io.reactivex.Single

interface PostService {

    fun getOneFeed(): m_2<PostsResponseDto>

    /**
     * Unlike getOneFeed, the first page here is chosen by the caller through type, id and
     * firstPageUrl.
     */
    fun getWallPosts(type: String, id: String, firstPageUrl: String): m_2<PostsResponseDto>

    fun getPost(committedUserId: String): m_2<d_2<BasicError, PostResponseDto>>
    /**
     * A whole LongArray of ids goes in one request and comes back as one Single, with errors
     * delivered through onError rather than as a BasicError.
     */
    fun getBadges(committedUserId: LongArray): Single<PostBadgesResponseDto>
    fun getLikes(committedUserId: String, committedLikes: LongArray): Single<LikesResponseDto>
    fun getPollVotes(committedUserId: LongArray): Single<VotesResponseDto>
    /**
     * createPost returns PostResponseDto while editPost returns CreatePostResponseDto, so the two
     * results need different handling.
     */
    fun createPost(request: CreatePostRequestDto): m_2<d_2<BasicError, PostResponseDto>>
    fun editPost(committedPostId: String, request: CreatePostRequestDto): m_2<d_2<BasicError, CreatePostResponseDto>>
    /**
     * Its success type differs from createLike and the notification-block calls, so callers cannot
     * handle them with the same code.
     */
    fun deletePost(committedUserId: String) : m_2<d_2<BasicError, t_2<e0_2>>>
    fun votePoll(committedPostId: String): m_2<d_2<BasicError, PollVoteResponseDto>>
    fun reportPost(request: ReportRequestDto): m_2<d_2<BasicError, ReportResponseDto>>
    /**
     * Like deletePost, deleteLike returns the retrofit Response wrapper, which gives the status
     * code and headers, while createLike returns only the body.
     */
    fun deleteLike(committedPostId: String): m_2<d_2<BasicError, t_2<e0_2>>>
    fun createLike(committedPostId: String): m_2<d_2<BasicError, e0_2>>
    fun getPostNotificationBlock(committedUserId: String): m_2<d_2<BasicError,NotificationBlockResponseDto>>
    /**
     * Creating and deleting a notification block both return the raw ResponseBody, unlike
     * getPostNotificationBlock, which returns a parsed DTO.
     */
    fun createPostNotificationBlock(committedPostId: String): m_2<d_2<BasicError, e0_2>>
    fun deletePostNotificationBlock(committedPostId: String):m_2<d_2<BasicError, e0_2>>
    fun getShareLink(committedPostId: String): m_2<d_2<BasicError, PostShareLinkResponseDto>>
    fun getPostsWithHashtag(committedUserId: String): m_2<PostsResponseDto>
    /**
     * cursors is a nullable Int passed along with the post id, and this call has no Either, so
     * errors arrive through onError.
     */
    fun getPostsPage(committedPostId: String, cursors: Int?): m_2<PostsResponseDto>

    /**
     * nextPage takes a complete URL rather than an id, so a caller keeps the next-page URL from
     * the previous response and passes it back here.
     */
    fun nextPage(nextPageUrl: String): m_2<PostsResponseDto>
}
