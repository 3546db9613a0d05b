/*
 * Wraps one required RsvpValue, without data class equality or copy.
 */
package uk.co.valroro.disciple.core.service.events.dto

class EventRsvpRequestDto(val value: RsvpValue)
