/*
 * Keeps the media list and image link of one post or comment, and publishes an ImageListState
 * through LiveData. Each set call replaces the stored list and link, then rebuilds the state with
 * one blur flag for all items. setComments always publishes, while updateStateFromPost publishes
 * only when the rebuilt state is not equal to the current one. Clicks are forwarded to the
 * listener together with the stored list.
 */
package postdetail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.comments3.CommentV2
import app.posts2.PostImageLink
import app.posts2.PostMedia
import app.posts2.WallPost
import widget.media.MediaData
import widget.media.MediaViewModel

class ImageListVM(var listener: LinkClickListener? = null) {
    private val mutableState = MutableLiveData<ImageListState>()
    val state: LiveData<ImageListState>
        get() = mutableState

    /**
     * Cleared and refilled in place, never reassigned, so the list already handed to a listener
     * changes with later set calls.
     */
    private var comments: MutableList<PostMedia> = mutableListOf()
    private var commentsInfo: PostImageLink = PostImageLink()
    var selectedIndex: Int = 0

    val commentCount: Int
        get() = this.comments.size

    /**
     * Maps each media entry, in order, to a MediaViewModel that carries the same blur flag.
     */
    fun buildState(blur: Boolean): ImageListState {
        val items = comments.map { media ->
            val data = MediaData(media.url, blur, media.type, media.width, media.height)
            MediaViewModel(data)
        }
        return ImageListState(items)
    }

    fun dispatchItemClick(index: Int) {
        // Only indices below the current count reach the listener; nothing happens when no
        // listener is set.
        if (index < comments.size) {
            listener?.onImageClicked(commentsInfo, comments, index)
        }
    }

    fun setComments(list:List<PostMedia>, blur: Boolean, imageLink: PostImageLink) {
        comments.clear()
        comments.addAll(list)
        commentsInfo = imageLink
        // LiveData.setValue must run on the main thread and notifies observers even when the new
        // state equals the old one.
        mutableState.value = buildState(blur)
    }

    fun setComment(comment: CommentV2) = setFromComment(comment)

    fun setFromComment(comment: CommentV2) {
        // Comment media is never blurred and gets an empty PostImageLink.
        setComments(comment.media, false, PostImageLink())
    }

    fun setPost(wallPost: WallPost) {
        // The post's hasRequiredPlans() result is used as the blur flag.
        setComments(wallPost.media, wallPost.hasRequiredPlans(), wallPost.imageLink)
    }

    // Sets state if given state is different from current state
    fun updateState(newState: ImageListState) {
        // No emission when the new state is equal by equals.
        if (mutableState.value != newState) {
            mutableState.value = newState
        }
    }

    // Set state if media in the post is different from current state's
    fun updateStateFromPost(wallPost: WallPost) {
        // Stores wallPost.media and rebuilds from it; the blur flag also comes from the
        // post.
        comments.clear()
        comments.addAll(wallPost.media)
        commentsInfo = wallPost.imageLink
        // The list and link are replaced even if no state is published, so clicks use the new
        // media either way.
        updateState(buildState(wallPost.hasRequiredPlans()))
    }

}
