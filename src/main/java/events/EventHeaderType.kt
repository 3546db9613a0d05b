/*
 * Names the two header rows, and EventListItem uses these names as ids.
 */
package events

enum class EventHeaderType {
    UPCOMING_HEADER, PAST_HEADER
}
