/*
 * Holds the group list behind a HorizontalGroupListView and its saved scroll state. Clicks
 * reported by the view are passed on to the optional listener, together with this model.
 */
package app.horizontalgroup

import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import model.Identifiable
import app.groupwidget.HorizontalGroupWidgetVM
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupListEntry

class HorizontalGroupViewModel(loadedGroups: List<GroupListEntry>,
                               private var listener: HorizontalGroupListener?): Identifiable {
    /**
     * Fixed, so every instance reports the same id.
     */
    override val id: String = "ONE_FEED"
    private val groups: MutableList<GroupListEntry> = mutableListOf()
    val groupsLiveData: MutableLiveData<List<GroupListEntry>> = MutableLiveData()
    var savedState: Parcelable? = null
    init {
        groups.addAll(loadedGroups)
        // postValue delivers the list to observers later on the main thread, not during
        // construction.
        groupsLiveData.postValue(groups)
    }

    fun notifyItemClicked(item: HorizontalGroupWidgetVM) {
        listener?.onGroupItemClicked(this, item)
    }
}
