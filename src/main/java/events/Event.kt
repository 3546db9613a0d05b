/*
 * Holds one event's details, images, buttons and RSVP data, and derives display strings from its
 * Joda DateTime `at`. The RSVP fields are vars that can be updated after construction. Equality
 * and hashing cover every constructor field, including those vars.
 */
package events

import model.Identifiable
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import uk.TimeDirection
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.disciple.core.service.events.dto.EventTypeDto

class Event(
        override val id: String,
        val location: String,
        val title: String,
        val venue: String,
        val at: DateTime,
        val hasTime: Boolean = false,
        val description: String,
        val ticketUrl: String,
        val eventType: EventTypeDto = EventTypeDto.GIG,
        val images: List<ImageFromApi> = emptyList(),
        val buttons: List<EventButton> = emptyList(),
        var rsvpable: Boolean = false,
        var rsvpGoingFriendsCount: Int = 0,
        var rsvpGoingUsersCount: Int = 0,
        var rsvpGoingFriends: List<Account> = listOf(),
        var userRsvpState: RsvpState? = null) : Identifiable {

    /**
     * Always 24-hour HH:mm from `at`, for example 19:30, whether or not hasTime is set.
     */
    val formattedTime: String
        get() = formatTime(at)

    /**
     * isAfterNow means strictly later than the current instant, so an event at exactly now, or any
     * earlier one, counts as PAST. The value is recomputed on each read.
     */
    val timeStatus: TimeDirection
        get() = if (at.isAfterNow) TimeDirection.FUTURE else TimeDirection.PAST

    /**
     * Only the first image is used, and an empty list yields null.
     */
    val firstImageVersions: ImageVersions2?
        get() = if (!images.isEmpty()) images[0].versions else null

    /**
     * The elvis guards Joda's platform-typed text, so a null result becomes an empty string.
     */
    val shortDayOfMonth: String
        get() = at.dayOfMonth().asShortText ?: ""

    val shortYear: String
        get() = at.year().asShortText ?: ""

    /**
     * A null time gives an empty string, not an exception.
     */
    fun formatTime(time: DateTime?): String {
        return time?.toString(DateTimeFormat.forPattern("HH:mm")).orEmpty()
    }

    /**
     * Joda uses the default locale, so the result is short (Jan) unless shortText is false
     * (January).
     */
    fun formatMonth(shortText: Boolean = true): String {
        return when {
            shortText -> at.monthOfYear().asShortText
            else -> at.monthOfYear().asText
        } ?: ""
    }

    /**
     * Like formatMonth but with no default, so callers must choose short (Mon) or full (Monday).
     */
    fun formatDayOfWeek(shortText: Boolean): String {
        return when {
            shortText -> at.dayOfWeek()?.asShortText
            else -> at.dayOfWeek().asText
        } ?: ""
    }

    override fun toString(): String {
        return "Event2(id=$id, location=$location, title=$title, venue=$venue, at=$at," +
                " hasTime=$hasTime, description=$description, ticketUrl=$ticketUrl," +
                " eventType=$eventType, images=$images," +
                " buttons=$buttons, rsvpable=$rsvpable, rsvpGoingFriendsCount=$rsvpGoingFriendsCount," +
                " rsvpGoingUsersCount=$rsvpGoingUsersCount, rsvpGoingFriends=$rsvpGoingFriends," +
                " userRsvpState=$userRsvpState)"
    }

    /**
     * Compares all sixteen constructor properties, so updating any RSVP var changes whether two
     * Events are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Event) return false

        if (id != other.id) return false
        if (location != other.location) return false
        if (title != other.title) return false
        if (venue != other.venue) return false
        // Joda DateTime equality also compares chronology and zone, so the same instant in two
        // zones is unequal.
        if (at != other.at) return false
        if (hasTime != other.hasTime) return false
        if (description != other.description) return false
        if (ticketUrl != other.ticketUrl) return false
        if (eventType != other.eventType) return false
        if (images != other.images) return false
        if (buttons != other.buttons) return false
        if (rsvpable != other.rsvpable) return false
        if (rsvpGoingFriendsCount != other.rsvpGoingFriendsCount) return false
        if (rsvpGoingUsersCount != other.rsvpGoingUsersCount) return false
        if (rsvpGoingFriends != other.rsvpGoingFriends) return false
        if (userRsvpState != other.userRsvpState) return false

        return true
    }

    /**
     * Booleans add 1 or 0 and a null userRsvpState adds 0. Because the vars feed the hash, don't
     * mutate an Event used as a hash key.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + location.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + venue.hashCode()
        result = 31 * result + at.hashCode()
        result = 31 * result + (if (hasTime) 1 else 0)
        result = 31 * result + description.hashCode()
        result = 31 * result + ticketUrl.hashCode()
        result = 31 * result + eventType.hashCode()
        result = 31 * result + images.hashCode()
        result = 31 * result + buttons.hashCode()
        result = 31 * result + (if (rsvpable) 1 else 0)
        result = 31 * result + rsvpGoingFriendsCount.hashCode()
        result = 31 * result + rsvpGoingUsersCount.hashCode()
        result = 31 * result + rsvpGoingFriends.hashCode()
        result = 31 * result + (userRsvpState?.hashCode() ?: 0)
        return result
    }
}
