/*
 * Lists gig events with a fixed set of layouts: entries use the future-event layout, and upcoming
 * and past headers share the subtitle layout. An empty-state layout and a shimmer loader are also
 * set. The resolver's index picks the layout from `viewTypes`.
 */
package app.events

import events.EventListItem
import adapter.EndlessListAdapter
import app.ui2.LoaderViewHolder
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.odins.R

class GigsEventsAdapter(
    private val onClick: (EventListItem, Int) -> Unit
) : EndlessListAdapter<EventListItem>(
    errorEmptyState = R.layout.empty_list_events to PlaceholderEventViewHolder::class,
    loaderItem = R.layout.shimmer_item_gigsevent to LoaderViewHolder::class,
    viewTypes = listOf(
        R.layout.item_gigsevent_future to GigEventViewHolder::class,
        R.layout.item_gigsevent_subtitle to EventHeaderViewHolder::class
    ),
    viewTypeResolver = ViewTypeResolver,
    onClick = onClick
) {

    init {
        // Set in `init` so it applies before the base adapter is used.
        isEndless = false
    }

    /**
     * Returns an index into `viewTypes`: 0 for an event entry and 1 for either header.
     */
    object ViewTypeResolver : (Int, EventListItem) -> Int {
        override fun invoke(position: Int, item: EventListItem): Int = when (item) {
            is EventListItem.EventEntry -> 0
            is EventListItem.UpcomingHeader, is EventListItem.PastHeader -> 1
        }
    }

    /**
     * Returns the new holder unchanged, with no extra setup.
     */
    override fun prepareViewHolder(newViewHolder: BaseEndlessListViewHolder<EventListItem>): BaseEndlessListViewHolder<EventListItem> {
        return newViewHolder
    }
}
