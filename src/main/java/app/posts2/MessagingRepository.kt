/*
 * In MessagingRepositoryImpl a post given only to addPost is merged into lists; setPostWall must
 * also be called for it to be watched and matched by wall.
 */
package app.posts2

/**
 * The wall-post counterpart of PostUploadedRepository: keeps this user's posts whose media is
 * still processing, merges them into fetched feeds and learns over PubNub when each is ready.
 */
interface MessagingRepository {
    fun addPost(post: WallPost)

    /**
     * Records the wall or group the post was made on and starts watching it.
     */
    fun setPostWall(postId: String, wall: String?)

    fun mergeWallPosts(wall: String, posts: List<WallPost>): List<WallPost>

    fun mergeHashtagPosts(hashtag: String, posts: List<WallPost>): List<WallPost>

    fun mergeFeedPosts(posts: List<WallPost>): List<WallPost>
}
