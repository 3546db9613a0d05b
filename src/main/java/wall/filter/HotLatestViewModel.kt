/*
 * Holds the hottest or latest filter as LiveData, starting at HOTTEST and enabled. selectLatest
 * and selectHottest act only while enabled, and setFilter updates the state and notifies the
 * listener only on a real change.
 */
package wall.filter

import androidx.lifecycle.MutableLiveData
import model.Identifiable

class HotLatestViewModel(override val id: String = "WALL_HOTTEST_LATEST", private val listener: FilterListener? = null) : Identifiable {

    /**
     * Holds current state
     */
    val filterState: MutableLiveData<HotLatestFilter>
        get() = _filterState

    private val _filterState: MutableLiveData<HotLatestFilter> = MutableLiveData()
    private val _enabled: MutableLiveData<Boolean> = MutableLiveData()

    init {
        _filterState.setValue(HotLatestFilter.HOTTEST)
        _enabled.setValue(true)
    }

    fun selectLatest() {
        if (_enabled.value == true) {
            setFilter(HotLatestFilter.LATEST)
        }
    }

    fun selectHottest() {
        if (_enabled.value == true) {
            setFilter(HotLatestFilter.HOTTEST)
        }
    }

    fun setFilter(filter: HotLatestFilter) {
        // Setting the current value again is ignored, so the listener never hears of a repeated
        // selection.
        if (_filterState.value != filter) {
            _filterState.setValue(filter)
            listener?.onFilterSelected(filter)
        }
    }

}
