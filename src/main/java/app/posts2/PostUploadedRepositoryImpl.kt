/*
 * Holds the processing posts in insertion order and the channel watched for each, under this
 * object's monitor. watchPost subscribes the post's channel and, on first use, one shared listener
 * to the service's channel state. onMessage takes the first message of a watched channel, forgets
 * the post, unsubscribes and emits the post's id on uploaded. The merge methods place the kept
 * posts that fit a list ahead of the fetched page.
 */
package app.posts2

import app.messaging2.MessagingService
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post

/**
 * Watches each processing post on its own PubNub channel (the app prefix, "posts." and the post
 * id); the first message there means the post is ready.
 */
class PostUploadedRepositoryImpl(
    private val messagingService: MessagingService,
    private val appRepository: AppRepository
) : PostUploadedRepository {

    private val processingPosts = LinkedHashMap<String, Post>()
    private val watchedChannels = HashMap<String, String>()
    /**
     * A PublishSubject, so an id emitted before anyone observes observeUploaded is not replayed.
     */
    private val uploaded = PublishSubject.create<String>()
    private var messages: Disposable? = null

    @Synchronized
    override fun addPost(post: Post) {
        processingPosts[post.id] = post
    }

    @Synchronized
    override fun watchPost(postId: String) {
        // MessagingRepositoryImpl uses the same POSTS_CHANNEL, so both build the same channel name
        // for a given post.
        val channel = appRepository.appPubNub().pubnubPrefix + POSTS_CHANNEL + postId
        watchedChannels[channel] = postId
        if (messages == null) {
            messages = messagingService.getCurrentChannelState().subscribe { onMessage(it.first) }
        }
        messagingService.subscribeToChannel(channel)
    }

    override fun observeUploaded(): Observable<String> = uploaded

    override fun mergeWallPosts(wall: String, posts: List<Post>): List<Post> =
        merge(posts) { it.wall == wall }

    override fun mergeGroupPosts(groupKey: String, posts: List<Post>): List<Post> =
        merge(posts) { it.group?.key == groupKey }

    override fun mergeFeedPosts(posts: List<Post>): List<Post> = merge(posts) { true }

    /**
     * Processing posts the fetched page lacks go first, newest first; a fetched copy wins.
     */
    @Synchronized
    private fun merge(posts: List<Post>, belongs: (Post) -> Boolean): List<Post> {
        val fetchedIds = posts.map { it.id }.toSet()
        val missing = processingPosts.values.filter { belongs(it) && it.id !in fetchedIds }.reversed()
        return missing + posts
    }

    private fun onMessage(channel: String) {
        val postId = synchronized(this) {
            // A channel that isn't watched, or was already handled, returns here, so each post is
            // reported once.
            val id = watchedChannels.remove(channel) ?: return
            processingPosts.remove(id)
            id
        }
        messagingService.unsubscribeFromChannel(channel)
        // Emitted after the lock is released, so observers run without this object's monitor held.
        uploaded.onNext(postId)
    }

    companion object {
        const val POSTS_CHANNEL = "posts."
    }
}
