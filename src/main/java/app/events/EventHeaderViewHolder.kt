/*
 * Binds header rows in the events list: an upcoming header or a past header sets the subtitle from
 * a string resource, and any other item leaves the view untouched.
 */
package app.events

import android.view.View
import android.widget.TextView
import events.EventListItem
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.odins.R

class EventHeaderViewHolder(
    val rootView: View,
    onClick: (EventListItem, Int) -> Unit
): BaseEndlessListViewHolder<EventListItem>(rootView, onClick) {

    /**
     * The view is looked up lazily on first use, so each holder calls findViewById only once.
     */
    val eventSubtitle: TextView by lazy { rootView.findViewById<TextView>(R.id.event_subtitle) }

    override fun bind(element: EventListItem) {
        when (element) {
            is EventListItem.UpcomingHeader -> eventSubtitle.setText(R.string.upcoming_events)
            is EventListItem.PastHeader -> eventSubtitle.setText(R.string.past_events)
            else -> {}
        }
    }
}
