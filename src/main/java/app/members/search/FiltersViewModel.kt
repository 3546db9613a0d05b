/*
 * Starts the filter subscription on SearchFilterManager the first time filters are needed and
 * disposes it when the view model is cleared.
 */
package app.members.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.messages.MessagePoster
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

class FiltersViewModel(private val dataSource: SearchFilterManager) : ViewModel(), MessagePoster {
    override val message: MutableLiveData<MessagePoster.MessageState> = MutableLiveData()

    /**
     * Begins already disposed so onCleared can dispose it even if observeFilters never ran.
     */
    private var disposable: Disposable = Disposables.disposed()

    fun loadFilters() {
        if (!dataSource.isFiltersLoaded) {
            observeFilters()
        } else {
            dataSource.commitFilters()
        }
    }

    fun observeFilters() {
        disposable = dataSource.subscribeToFilters(this)
    }

    override fun onCleared() {
        disposable.dispose()
    }
}
