/*
 * Exposes the repository's paged group list as LiveData. loadGroups subscribes to the pager stream
 * and posts each ListState, and refreshGroups adds the repository's load work to the same
 * CompositeDisposable. clearDisposables cancels all of it.
 */
package groups

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.groups.GroupRepository
import app.pagelist.ListState
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupListEntry

class GroupListViewModel(private val groupsRepository: GroupRepository) : ViewModel() {

    private val groupListLiveData = MutableLiveData<ListState<GroupListEntry>>()
    private val compositeDisposable = CompositeDisposable()

    fun loadGroups() {
        // Results are observed on the io scheduler, so they reach the LiveData through postValue
        // rather than setValue.
        compositeDisposable.add(groupsRepository.getGroupListPager()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe { listState -> publishResult(listState) }
        )
        // Only trigger a load when nothing has been loaded yet
        if (groupListLiveData.value?.items.isNullOrEmpty()) {
            compositeDisposable.add(groupsRepository.getDisposables())
        }
    }

    private fun publishResult(listState: ListState<GroupListEntry>) {
        groupListLiveData.postValue(listState)
    }

    /**
     * clear leaves the container usable, so loadGroups can subscribe again afterwards.
     */
    fun clearDisposables() {
        compositeDisposable.clear()
    }

    fun getGroupList(): MutableLiveData<ListState<GroupListEntry>> {
        return groupListLiveData
    }

    fun refreshGroups() {
        compositeDisposable.add(groupsRepository.getDisposables())
    }
}
