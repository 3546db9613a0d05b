/*
 * Holds placeholder rows in the events list; bind does nothing, so the row shows only the view it
 * was created with.
 */
package app.events

import android.view.View
import events.EventListItem
import uk.co.valroro.adapter.BaseEndlessListViewHolder

class PlaceholderEventViewHolder(
    val rootView: View,
    onClick: (EventListItem, Int) -> Unit
): BaseEndlessListViewHolder<EventListItem>(rootView, onClick) {

    override fun bind(element: EventListItem) {
    }
}
