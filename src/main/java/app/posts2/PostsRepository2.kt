/*
 * Declares the repository for all post lists. The load methods return nothing: their pages arrive
 * only through observePosts as ListState<Post>, and their failures through getErrors. Calls about
 * a single post return an Observable of Either, whose Left holds a BasicError and whose Right
 * holds the result.
 */
package app.posts2

import core.either.Either
import io.reactivex.Observable
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post
import uk.co.valroro.disciple.core.repository.posts.model.entity.ShareLink
import uk.co.valroro.disciple.core.repository.posts.model.value.SortType
import uk.co.valroro.disciple.core.repository.posts.model.value.UpdatePostRequest
import uk.co.valroro.disciple.core.repository.posts.model.value.UpdatePostResponse
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFile
import uk.co.valroro.disciple.core.service.posts.dto.PostRequestOptionsDto
import app.pagelist.ListState
import upload.ProgressListener

/**
 * The posts of the feed, a wall or a hashtag as one paged list of Post, with post creation,
 * editing and likes (implemented by PostsRepositoryImpl).
 */
interface PostsRepository2 {
    fun loadFeed(offset: Int)

    fun editPost(postId: String, request: UpdatePostRequest, offset: Int): Observable<Either<BasicError, UpdatePostResponse>>

    fun observePosts(): Observable<ListState<Post>>

    fun getErrors(): Observable<BasicError>

    fun createPost(
        postRequestOptionsDto: PostRequestOptionsDto,
        post: String,
        mentions: List<Long>,
        tag: String?,
        uploadFiles: List<UploadMediaFile>,
        progressListener: ProgressListener?,
        group: Group?
    ): Observable<Either<BasicError, Post>>

    fun hasNextPage(): Boolean

    fun getShareLink(postId: String): Observable<Either<BasicError, ShareLink>>

    fun loadNextPage(offset: Int)

    fun getPost3(postId: String, offset: Int): Observable<Either<BasicError, Post>>

    fun likePost(postId: String, offset: Int): Observable<Either<BasicError, Post>>

    fun loadHashtagPosts(text: String, offset: Int)

    fun unlikePost(postId: String, offset: Int): Observable<Either<BasicError, Post>>

    /**
     * Only this load takes a limit; the feed and hashtag loads take just an offset.
     */
    fun loadWallPosts(wall: String, sortType: SortType, assetType: String, offset: Int, limit: Int)

    fun observeUploads(): Observable<String>
}
