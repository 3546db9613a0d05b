/*
 * Holds the loading flag and the count for the load-more row. requestMore sets the flag and
 * notifies the controller once, and further calls are ignored until resetLoading clears the flag.
 */
package app.comments6

import androidx.lifecycle.MutableLiveData
import model.Identifiable

class LoadMoreCommentsViewModel(
    private val controller: ReplyItemListener,
    private val position: Int,
    private val internalId: String = "PREVIOUS_COMMENT"
): Identifiable {

    val loadingData = MutableLiveData<Boolean>()
    val countData = MutableLiveData<Int>()

    override val id: String get() {
        return internalId
    }

    init {
        resetLoading()
        // postValue delivers the count later on the main thread. resetLoading sets its value
        // directly, so construction must happen on the main thread.
        countData.postValue(position)
    }

    fun requestMore() {
        // Works only when the flag is exactly false. A null flag would also block the call.
        if (loadingData.value == false) {
            loadingData.value = true
            controller.onReplyItemSelected(this)
        }
    }

    fun resetLoading() {
        loadingData.value = false
    }

    fun isLoading(): Boolean = loadingData.value ?: false

}
