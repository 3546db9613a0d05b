/*
 * In PostUploadedRepositoryImpl, addPost keeps a post for the merge methods, while only watchPost
 * starts listening for it. A kept post leaves the merges only once its ready message comes.
 */
package app.posts2

import io.reactivex.Observable
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post

/**
 * Keeps the posts this user created whose media the backend is still processing, so feeds
 * fetched meanwhile still show them, and reports each one once the backend announces it ready.
 */
interface PostUploadedRepository {
    fun addPost(post: Post)

    fun watchPost(postId: String)

    /**
     * Emits the id of each watched post once it is ready.
     */
    fun observeUploaded(): Observable<String>

    fun mergeWallPosts(wall: String, posts: List<Post>): List<Post>

    fun mergeGroupPosts(groupKey: String, posts: List<Post>): List<Post>

    fun mergeFeedPosts(posts: List<Post>): List<Post>
}
