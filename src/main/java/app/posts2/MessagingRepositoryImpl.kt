/*
 * Keeps processing posts in insertion order, their walls and the channel of each, all guarded by
 * this object's monitor. setPostWall subscribes the post's channel and, on first use, one listener
 * to the service's channel state for all posts. Each message hands its channel to onMessage, which
 * forgets the post and reports it once. The merge methods put the remembered posts that fit a list
 * ahead of the fetched page.
 */
package app.posts2

import app.messaging2.MessagingService
import io.reactivex.disposables.Disposable
import uk.co.valroro.disciple.core.repository.app.AppRepository

/**
 * Watches each processing post on the same PubNub channel as PostUploadedRepositoryImpl; when it
 * is ready the post is dropped from the pending ones and onPosted gets its id and wall.
 */
class MessagingRepositoryImpl(
    private val messagingService: MessagingService,
    private val appRepository: AppRepository,
    private val onPosted: (postId: String, groupKey: String?) -> Unit
) : MessagingRepository {

    /**
     * Insertion order is kept, so merge's reversed() puts the latest added first; re-adding an id
     * replaces the post but keeps its place.
     */
    private val processingPosts = LinkedHashMap<String, WallPost>()
    private val postWalls = HashMap<String, String?>()
    /**
     * Channel name to post id; it is removed on the first message, so later messages on that
     * channel do nothing.
     */
    private val watchedChannels = HashMap<String, String>()
    private var messages: Disposable? = null

    @Synchronized
    override fun addPost(post: WallPost) {
        processingPosts[post.id] = post
    }

    @Synchronized
    override fun setPostWall(postId: String, wall: String?) {
        postWalls[postId] = wall
        val channel = appRepository.appPubNub().pubnubPrefix + PostUploadedRepositoryImpl.POSTS_CHANNEL + postId
        watchedChannels[channel] = postId
        if (messages == null) {
            messages = messagingService.getCurrentChannelState().subscribe { onMessage(it.first) }
        }
        messagingService.subscribeToChannel(channel)
    }

    override fun mergeWallPosts(wall: String, posts: List<WallPost>): List<WallPost> =
        merge(posts) { postWalls[it.id] == wall }

    override fun mergeHashtagPosts(hashtag: String, posts: List<WallPost>): List<WallPost> =
        merge(posts) { post -> post.paragraph.hashtags.any { it.text.equals(hashtag.removePrefix("#"), ignoreCase = true) } }

    override fun mergeFeedPosts(posts: List<WallPost>): List<WallPost> = merge(posts) { true }

    /**
     * Processing posts the fetched page lacks go first, newest first; a fetched copy wins.
     */
    @Synchronized
    private fun merge(posts: List<WallPost>, belongs: (WallPost) -> Boolean): List<WallPost> {
        val fetchedIds = posts.map { it.id }.toSet()
        // Example: after adding p1, p2 and p3, a fetched page [p2, x] gives [p3, p1, p2, x].
        val missing = processingPosts.values.filter { belongs(it) && it.id !in fetchedIds }.reversed()
        return missing + posts
    }

    private fun onMessage(channel: String) {
        val (postId, wall) = synchronized(this) {
            val id = watchedChannels.remove(channel) ?: return
            processingPosts.remove(id)
            id to postWalls.remove(id)
        }
        // Done after the lock is left, so the service call and onPosted run without this object's
        // monitor held.
        messagingService.unsubscribeFromChannel(channel)
        onPosted(postId, wall)
    }
}
