package wall.filter

import androidx.lifecycle.MutableLiveData
import model.Identifiable

/**
 * The listener hears only real changes; repeating the current filter is ignored.
 */
class HotLatestViewModel(private val id: String = "WALL_HOTTEST_LATEST", private val listener: FilterListener? = null) : Identifiable {

    /**
     * Holds current state
     */
    val filterState: MutableLiveData<HotLatestFilter>
        get() = _filterState

    override fun getId(): String = id

    private val _filterState: MutableLiveData<HotLatestFilter> = MutableLiveData()
    private val _enabled: MutableLiveData<Boolean> = MutableLiveData()

    init {
        _filterState.o(HotLatestFilter.HOTTEST)
        _enabled.o(true)
    }

    fun selectLatest() {
        // A null or false enabled value blocks selection.
        if (_enabled.f() == true) {
            setFilter(HotLatestFilter.LATEST)
        }
    }

    fun selectHottest() {
        if (_enabled.f() == true) {
            setFilter(HotLatestFilter.HOTTEST)
        }
    }

    fun setFilter(filter: HotLatestFilter) {
        // Equal filters are skipped, so neither observers nor the listener fire twice.
        if (_filterState.f() != filter) {
            _filterState.o(filter)
            listener?.onFilterSelected(filter)
        }
    }

}
