/*
 * Keeps up to 200 wall posts in memory, keyed by post id, and drops the least recently used post
 * first when full.
 */
package app.cache

import android.util.LruCache
import app.posts2.WallPost

class PostCache {

    private val cache = LruCache<String, WallPost>(200)

    fun getPost(postId: String?): WallPost? {
        // LruCache does not accept null keys, so a null id returns null here without querying the
        // cache.
        return if (postId == null) null else cache.get(postId)
    }

    fun putPost(post: WallPost?) {
        post?.let { cache.put(it.id, post) }
    }

    fun removePost(postId: String) {
        cache.remove(postId)
    }
}
