/*
 * Model for a load-more-replies row. Like the comments variant, it holds a loading flag and a
 * count and calls its controller only when not loading. It also carries the parent commentId and
 * nextPageUrl, which the controller receives with the model.
 */
package app.comments6

import androidx.lifecycle.MutableLiveData
import model.Identifiable

class LoadMoreRepliesVM(private val controller: LoadMoreRepliesController,
                        private val count: Int,
                        val commentId: String,
                        val nextPageUrl: String,
                        override val id: String = "NEXT_REPLIES") : Identifiable {
    val loading = MutableLiveData<Boolean>()
    val countData = MutableLiveData<Int>()

    init { resetLoading()
        // postValue delivers the count later on the main thread, while resetLoading has already
        // set loading at once.
        countData.postValue(count)
    }

    fun requestLoad() {
        // Only an exact false passes, so the flag stays true after a request until resetLoading is
        // called.
        if (loading.getValue() == false) {
            loading.setValue(true)
            controller.onLoadMoreRequested(this)
        }
    }

    fun resetLoading() { loading.setValue(false) }
}
