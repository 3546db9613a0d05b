/*
 * Binds a group search result to a label and a membership-type line, and reports taps with the
 * bound group. Taps read currentItem, so they do nothing until bind has run with a GroupItem. Any
 * other SearchItem kind leaves the row untouched.
 */
package app.search.ui

import android.view.View
import android.widget.TextView
import model.Identifiable
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.localizedValue
import uk.co.valroro.odins.R
import clicks.bind

internal class GroupViewHolder(
    val rootView: View,
    val viewClick: (item: Group) -> Unit
) : BaseEndlessListViewHolder2(rootView) {

    private var currentItem: SearchItem.GroupItem? = null

    val label: TextView by lazy { rootView.findViewById<TextView>(R.id.label) }
    val type: TextView by lazy { rootView.findViewById<TextView>(R.id.type) }

    init {
        rootView.bind {
            currentItem?.let {
                viewClick(it.group)
            }
        }
    }

    fun bind(element: SearchItem, payload: Void?) {
        if (element is SearchItem.GroupItem) {
            currentItem = element
            label.text = element.group.name
            // With no membership type, the text is set to null, which leaves the type line empty.
            type.text = element.group.membershipType?.let { type.context.getString(it.localizedValue()) }
        }
    }

    override fun bindCustomView(element: Identifiable, payload: Any?) {
        bind(element as SearchItem, payload as Void?)
    }
}
