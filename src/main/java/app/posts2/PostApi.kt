/*
 * Declares the post operations a caller needs: loading, searching, reacting to, sharing, editing
 * and deleting posts. Feed loads and search return only a Disposable, while getPostsStream
 * separately exposes ListState updates of WallPost. Most single-post calls return an Observable of
 * Either, whose left side is a BasicError and whose right side is the result. updatePost instead
 * returns a plain Single of WallPost.
 */
package app.posts2

import io.reactivex.Observable as m_2
import io.reactivex.Single as t_2
import billing5.Paywall
import io.reactivex.disposables.Disposable as c_2
import postmodel.CommentThread
import app.pagelist.ListState
import core.either.Either as d_2
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.model.entity.ShareLink
import uk.co.valroro.disciple.core.service.posts.dto.PollVoteResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostDto

/**
 * Post ids are Strings in most calls, but getPostById and votePoll take Long ids.
 */
interface PostApi {
  /**
   * next is a cursor string and limit may be null; a Disposable comes back instead of data, so the
   * caller can cancel the load.
   */
  fun getPosts(next: String, limit: Int?): c_2

  fun getPostsStream(): m_2<ListState<WallPost>>

  fun getPostReactions(postId: String, readCursor: String): m_2<d_2<BasicError, CommentThread>>

  fun deletePostNotificationBlock(postId: String): m_2<d_2<BasicError, String>>

  fun getPostNotificationBlock(postId: String): m_2<d_2<BasicError, Boolean>>

  fun createPostNotificationBlock(postId: String): m_2<d_2<BasicError, String>>

  fun createShareLink(postId: String): m_2<d_2<BasicError, ShareLink>>

  fun votePoll(pollId: Long): m_2<d_2<BasicError, PollVoteResponseDto>>

  fun likePost(postId: String): m_2<d_2<BasicError, WallPost>>

  /**
   * Unlike the String ids elsewhere, this lookup needs the post id as a Long.
   */
  fun getPostById(postId: Long): m_2<d_2<BasicError, WallPost>>

  fun getPostsWithHashtag(hashtag: String): c_2

  fun getOneFeed(): c_2

  /**
   * The paywall is passed with the request, so the post's states may depend on it.
   */
  fun updatePost(request: PostDto, paywall: Paywall): t_2<WallPost>

  /**
   * Besides the id, the call takes a text argument; success carries a String.
   */
  fun deletePost(postId: String, text: String): m_2<d_2<BasicError, String>>

  fun clearPostCache()

  fun isAvailable(): Boolean

  fun unlikePost(postId: String): m_2<d_2<BasicError, WallPost>>

  /**
   * Emits a BasicError value rather than an Either, so it has no success payload.
   */
  fun refreshFeed(): m_2<BasicError>

  fun searchPosts(searchTerm: String, sortType: String, orderBy: String, limit: Int): c_2
}
