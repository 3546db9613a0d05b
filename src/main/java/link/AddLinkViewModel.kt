/*
 * Keeps a comment's link in a plain field and its preview in LiveData that observers follow.
 * setPreview and dismiss set the LiveData value directly, so they belong on the main thread.
 */
package link

import androidx.lifecycle.MutableLiveData

/**
 * The link a comment carries and its preview; dismissing drops both.
 */
class AddLinkViewModel {
    private var link: String? = null

    val linkData = MutableLiveData<AddLinkData?>()

    fun getPreview(): MutableLiveData<AddLinkData?> = linkData

    fun setPreview(data: AddLinkData?) {
        linkData.value = data
    }

    fun getLink(): String? = link

    fun setLink(link: String?) {
        this.link = link
    }

    fun dismiss() {
        link = null
        linkData.value = null
    }
}
