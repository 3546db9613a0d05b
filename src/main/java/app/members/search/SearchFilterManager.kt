/*
 * Keeps an in-memory list of member-search filters, fetches it from the members gateway when
 * needed and pushes every replacement list to a LiveData for observers. The group, new-member and
 * field-value methods all chain onto ensureFiltersLoaded, so their edits happen only after the
 * returned Completable is subscribed and a fetch has filled the list. The clear, reset and commit
 * methods act at once on whatever list is loaded, so they do nothing before loading.
 */
package app.members.search

import androidx.lifecycle.MutableLiveData
import app.members.MembersGateway
import app.messages.MessagePoster
import io.reactivex.Completable as b_2
import io.reactivex.Single as t_2

class SearchFilterManager(
    private val membersRepository: MembersGateway,
    private val filterSourceMapper: FilterSource.FilterSourceMapper
) {

    private val filterList = mutableListOf<FilterSource>()
    private val filtersLiveData = MutableLiveData<List<FilterSource>>()

    val filters: List<FilterSource> get() = filterList
    /**
     * Loaded means at least one filter, so a fetch that returns an empty list leaves this false
     * and the next ensureFiltersLoaded fetches again.
     */
    val isFiltersLoaded: Boolean get() = filterList.size > 0

    fun getFiltersLiveData(): MutableLiveData<List<FilterSource>> = filtersLiveData

    fun hasNewFilters() = filterList.any { it.hasChanges() }

    // Completes at once when the filters are already loaded, else fetches and stores them first
    fun ensureFiltersLoaded() = b_2.defer {
        // defer runs this check at each subscription rather than when the Completable is built, so
        // a Completable created before loading still skips the fetch once filters exist.
        if (isFiltersLoaded) {
            b_2.complete()
        } else {
            loadFilters().doOnSuccess {
                setFilters(it)
            }.ignoreElement()
        }
    }

    // Each of the following runs its action once the filters are loaded
    fun markNewToCommunity() = ensureFiltersLoaded().doOnComplete {
        // Only the first matching filter is changed; if none matches, the safe call skips the
        // update and the Completable still completes normally.
        filterList.find { it.isNtcFilter }
            ?.setFieldValue("new_to_community", true)
    }

    fun markNewToGroup(groupKey: String) = ensureFiltersLoaded()
        .doOnComplete {
            // setFieldValue is applied to whatever setGroupKey returns, so the flag is set only
            // when that call yields a filter.
            filterList.find { it.isGroupMemberFilter }
                ?.setGroupKey(groupKey)
                ?.setFieldValue("new_to_group", true)
        }

    fun markGroupAdmin(groupKey: String) = ensureFiltersLoaded()
        .doOnComplete {
            filterList.find { it.isGroupMemberFilter }
                ?.setGroupKey(groupKey)
                ?.setFieldValue("group_admin", true)
        }

    fun selectGroup(groupKey: String) = ensureFiltersLoaded()
        .doOnComplete {
            filterList.find { it.isGroupMemberFilter }
                ?.setGroupKey(groupKey)
        }

    fun clearFilters() = filterList.forEach { filter -> filter.clearFields() }

    fun resetFilters() = filterList.forEach { filter -> filter.restoreInitialValues() }

    fun commitFilters() = filterList.forEach { filter -> filter.saveInitialValues() }

    fun selectedCount() = filterList.count { filter -> filter.isFilterSelected }

    fun hasSelectedFilter() = filterList.any { it.isFilterSelected }

    fun setFilters(filters: List<FilterSource>) {
        filterList.clear()
        filterList.addAll(filters)
        // LiveData value may only be set on the main thread, so every caller, including the
        // success path of a loadFilters subscription, must arrive there.
        getFiltersLiveData().value = filters
    }

    /**
     * Returns the Disposable, which the caller must keep and dispose; errors go to the message
     * pipe instead of the RxJava global error handler.
     */
    fun subscribeToFilters(messagePipe: MessagePoster) =
        loadFilters().subscribe(
            { setFilters(it) },
            { messagePipe.postException(it) }
        )

    /**
     * Each call goes back to the gateway; only setFilters keeps the result.
     */
    fun loadFilters(): t_2<List<FilterSource>> =
        membersRepository.getSearchFilters().map { request ->
            request.filters.map { filterSourceMapper.map(it) }
        }

    fun setFieldValue(fieldId: String, fieldValue: String) = ensureFiltersLoaded()
        .doOnComplete {
            // Filters are matched by label, not id; with no match nothing changes and the
            // Completable still completes.
            val filter = filterList.find { it.label == fieldId }
            filter?.setAllFieldValues(fieldValue)
        }
}
