/*
 * setLink sets LiveData directly, so it belongs on the main thread; without a listener, click does
 * nothing.
 */
package link

import androidx.lifecycle.MutableLiveData

/**
 * Link card state; a click is passed to the listener with this view model.
 */
class LinkViewModel(private val listener: MoreListener? = null) {
    val linkData = MutableLiveData<LinkData>()

    fun setLink(data: LinkData) {
        linkData.value = data
    }

    fun click() {
        listener?.onLinkClicked(this)
    }
}
