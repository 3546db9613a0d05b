/*
 * Models the rows of an event list: two singleton header rows and one entry row per Event. Each
 * row exposes an id for Identifiable.
 */
package events

import model.Identifiable

sealed class EventListItem(override val id: String) : Identifiable {

    /**
     * The id is the enum name, "UPCOMING_HEADER".
     */
    object UpcomingHeader : EventListItem(EventHeaderType.UPCOMING_HEADER.name)

    object PastHeader : EventListItem(EventHeaderType.PAST_HEADER.name)

    /**
     * Its id is the wrapped event's id. Equality and hash use the event plus the mutable userName.
     */
    class EventEntry(val event: Event, var userName: String? = null) : EventListItem(event.id) {
        override fun hashCode(): Int {
            var result = event.hashCode()
            result = 31 * result + (userName?.hashCode() ?: 0)
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is EventEntry) return false

            if (event != other.event) return false
            if (userName != other.userName) return false

            return true
        }

        override fun toString(): String {
            return "EventEntry(event=$event, userName=$userName)"
        }


    }
}
