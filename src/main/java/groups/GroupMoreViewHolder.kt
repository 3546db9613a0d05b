/*
 * Holds the footer row of the group list. bind remembers the entry, and a click on the row passes
 * that entry with id 0 to the callback. A click before the first bind does nothing.
 */
package groups

import android.view.View
import clicks.bind as bindClick
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupListEntry

class GroupMoreViewHolder(
    private val root: View,
    onClick: (GroupListEntry, Int) -> Unit
) : BaseEndlessListViewHolder<GroupListEntry>(root, onClick) {

    private var selectedEntry: GroupListEntry? = null

    init {
        root.bindClick {
            selectedEntry?.let {
                onClick(it, 0)
            }
        }
    }

    override fun bind(element: GroupListEntry) {
        super.bind(element)
        selectedEntry = element
    }
}
