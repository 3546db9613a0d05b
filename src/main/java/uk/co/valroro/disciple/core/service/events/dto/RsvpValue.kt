/*
 * Renaming a constant changes the value sent to the server.
 */
package uk.co.valroro.disciple.core.service.events.dto

/**
 * RSVP answer sent to the server; the constant names are the wire values and match RsvpState.
 */
enum class RsvpValue {
    going, not_going, interested
}
