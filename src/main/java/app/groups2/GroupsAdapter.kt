/*
 * Endless list adapter of selectable group rows that pushes its selectedGroup into each
 * GroupViewHolder, so the tick follows the current selection.
 */
package app.groups2

import android.view.View
import app.ui2.EndlessListAdapter
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.odins.R

class GroupsAdapter(
        val onClick: (Group, position: Int) -> Unit
): EndlessListAdapter(
        emptyListLayout = R.layout.empty_list_generic,
        loadingLayout = R.layout.shimmer_item_friends_and_followings,
        listItemLayout = R.layout.item_select_group
) {
    var selectedGroup: Group? = null

    override fun createCustomViewHolder(v: View, viewType: Int): BaseEndlessListViewHolder2 =
            GroupViewHolder(v, onClick).apply {
                // Also copied at creation, though onBindViewHolder overwrites it before every
                // bind.
                selectedGroup = this@GroupsAdapter.selectedGroup
            }

    override fun onBindViewHolder(h: BaseEndlessListViewHolder2, position: Int) {
        if (h is GroupViewHolder) {
            // Must be set before super binds the row, because bindGroup reads selectedGroup while
            // drawing.
            h.selectedGroup = this.selectedGroup
        }
        super.onBindViewHolder(h, position)
    }


}
