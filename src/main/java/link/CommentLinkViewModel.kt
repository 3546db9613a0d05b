/*
 * Holds the preview in LiveData for the view; without a listener, click does nothing.
 */
package link

import androidx.lifecycle.MutableLiveData
import images.ImageClickListener

/**
 * Link preview of a comment; null data hides it, a click is passed to the listener.
 */
class CommentLinkViewModel(private val listener: ImageClickListener? = null) {
    val linkData = MutableLiveData<CommentLinkData?>()

    fun click() {
        listener?.onLinkClicked(this)
    }
}
