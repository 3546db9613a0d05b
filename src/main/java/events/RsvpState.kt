/*
 * A user's reply to an event, held nullable in Event.userRsvpState.
 */
package events

enum class RsvpState {
    going, not_going, interested
}
