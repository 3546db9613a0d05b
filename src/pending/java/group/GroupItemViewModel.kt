/*
 * Holds one group list entry for GroupItemView and publishes it through LiveData only when it is
 * non-null. It reports clicks to the listener, passing itself as the argument, and its id is
 * supplied by the caller for Identifiable.
 */
package group

import androidx.lifecycle.MutableLiveData
import model.Identifiable
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupListEntry

class GroupItemViewModel(
        private val id: String,
        private var groupEntry: GroupListEntry?,
        private var listener: GroupEntryListener?
) : Identifiable {

    val entryLiveData = MutableLiveData<GroupListEntry>()

    init {
        if (groupEntry != null) {
            entryLiveData.value = groupEntry
        }
    }

    override fun getId(): String = id

    fun onClick() {
        listener?.onEntryClicked(this)
    }
}
