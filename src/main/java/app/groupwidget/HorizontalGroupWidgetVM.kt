/*
 * Pairs a row id with an optional tap listener and a MutableLiveData seeded with the first entry,
 * so an observer receives that entry as soon as its owner is active.
 */
package app.groupwidget

import androidx.lifecycle.MutableLiveData
import model.Identifiable
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupListEntry

/**
 * One group of a horizontal group list; the entry is live so the row updates when the same group
 * comes back with new data.
 */
class HorizontalGroupWidgetVM(
    override val id: String,
    entry: GroupListEntry,
    val listener: HorizontalGroupWidgetListener?
) : Identifiable {
    val entryLiveData: MutableLiveData<GroupListEntry> = MutableLiveData(entry)
}
