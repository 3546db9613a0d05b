/*
 * Model for the load-more-comments row that holds a loading flag and the count to show, and asks
 * its controller for more only when it isn't loading.
 */
package app.comments6

import androidx.lifecycle.MutableLiveData
import model.Identifiable

class LoadMoreCommentsVM(
        private val controller: LoadMoreCommentsController,
        private val count: Int,
        override val id: String = "NEXT_COMMENT"): Identifiable {
    val loading = MutableLiveData<Boolean>()
    val countData = MutableLiveData<Int>()

    init { resetLoading()
        countData.postValue(count)
    }

    fun requestLoad() {
        // Only an exact false passes, so after a request the flag stays true until resetLoading is
        // called.
        if (loading.getValue() == false) {
            loading.setValue(true)
            controller.onLoadMoreRequested(this)
        }
    }

    fun resetLoading() { loading.setValue(false) }

    fun isLoading() = loading.getValue() ?: false
}
