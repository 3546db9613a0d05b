/*
 * Turns event DTOs into Event models for a given paywall, and turns an RSVP state into a request
 * DTO. Button mapping is handed to EventButtonMapper and image mapping to
 * CommonImageVersionsMapper. Missing strings become empty, missing flags become false and a
 * missing type becomes OTHER.
 */
package app.event.mapping

import billing5.Paywall
import events.Event
import events.RsvpState
import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import uk.co.valroro.disciple.core.service.common.CommonImageVersionsMapper
import uk.co.valroro.disciple.core.service.events.dto.EventDto
import uk.co.valroro.disciple.core.service.events.dto.EventRsvpRequestDto
import uk.co.valroro.disciple.core.service.events.dto.EventTypeDto
import uk.co.valroro.disciple.core.service.events.dto.RsvpValue

class EventMapper(val commonImageVersionsMapper: CommonImageVersionsMapper, val eventButtonMapper: EventButtonMapper) {

    fun map(dto: EventDto, paywall: Paywall): Event? {
        // Without an id the whole event is discarded and null is returned.
        var id = dto.id ?: return null
        return Event(
            id = id,
            buttons = (dto.buttons ?: emptyList()).filterNotNull().map { eventButtonMapper.map(it, paywall) }.filterNotNull(),
            images = (dto.images ?: emptyList()).filterNotNull().map { commonImageVersionsMapper.map(it) },
            location = dto.location ?: "",
            title = dto.title ?: "",
            venue = dto.venue ?: "",
            ticketUrl = dto.ticketUrl ?: "",
            description = dto.description ?: "",
            hasTime = dto.hasTime ?: false,
            rsvpable = dto.rsvpable ?: false,
            eventType = dto.eventType ?: EventTypeDto.OTHER,
            at = parseDate(dto.at)
        )
    }

    /**
     * Parses the date string in the UTC zone. If Joda rejects the input with an
     * IllegalArgumentException or IllegalStateException, the current time is returned instead of
     * failing the whole event.
     */
    fun parseDate(d: String?): DateTime {
        return try {
            val dateTimeZone = DateTimeZone.forID(TimeZone.getTimeZone("UTC").id)
            return DateTime(d, dateTimeZone)
        } catch (e: IllegalStateException) {
            DateTime.now()
        } catch (e: IllegalArgumentException) {
            DateTime.now()
        }
    }

    /**
     * Depends on each RsvpState constant having a RsvpValue constant with the same name. Otherwise
     * valueOf throws IllegalArgumentException.
     */
    fun toRsvpRequest(eventRsvp: RsvpState) = EventRsvpRequestDto(RsvpValue.valueOf(eventRsvp.name))
}
