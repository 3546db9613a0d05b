/*
 * Forwards a post-updated event to the callback given at construction, converting the id and
 * tagging the event with PickRequestCode.POST_UPDATED.
 */
package app.posts.actions

import androidx.lifecycle.MutableLiveData as x_2
import app.messages.MessagePoster
import app.messages.MessagePoster.MessageState
import app.picker.PickRequestCode

class PostUpdatedNotifier(private val requestPostCallback: (postId: Long, fromComments: Boolean, pickRequestCode: PickRequestCode) -> Unit,
                          override val message: x_2<MessageState>) : MessagePoster {


    fun notifyPostUpdated(postId: String, commentReaction: Boolean) {
        // toLong throws NumberFormatException for a non-numeric id; "42" becomes 42L.
        // commentReaction is passed as fromComments.
        requestPostCallback.invoke(postId.toLong(), commentReaction, PickRequestCode.POST_UPDATED)
    }
}
