/*
 * Loads events from a Retrofit events service, maps the DTOs to domain events using the current
 * paywall, and fills in RSVP data. Each public read first gets the paywall and then fetches event
 * DTOs on the io scheduler. It maps them through EventMapper and finally zips two RSVP calls into
 * the result with one of the zipper classes: the user's own RSVPs, and per-event going friends and
 * counts. The zippers change the given Event objects in place and return the same instances.
 * Sending an RSVP posts the request and then reloads the event through getEvent, so the caller
 * receives refreshed RSVP state.
 */
package app.event.mapping

import billing5.Paywall
import billing5.PaywallSource
import billing5.safeInvoke as optionalIfBilling
import events.Event
import events.EventListItem
import events.RsvpState
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import app.data.mapper.AccountMapper
import retrofit2.Retrofit
import uk.TimeDirection
import java.util.Locale
import uk.co.valroro.disciple.core.repository.events.EventsServiceRetrofit
import uk.co.valroro.disciple.core.service.events.dto.EventResponseDto
import uk.co.valroro.disciple.core.service.events.dto.EventRsvpRequestDto
import uk.co.valroro.disciple.core.service.events.dto.EventsDto
import uk.co.valroro.disciple.core.service.events.dto.EventsRsvpDto
import uk.co.valroro.disciple.core.service.events.dto.UserEventsRsvpDto

class EventRepository(
    retrofit: Retrofit,
    private val eventMapper: EventMapper,
    private val accountConverter: AccountMapper,
    private val getPaywall: PaywallSource
) {
    /**
     * Created once per repository from the supplied Retrofit instance, and every network call in
     * this class goes through it.
     */
    private val eventsService = retrofit.create(EventsServiceRetrofit::class.java)

    fun getEvent(eventId: String): Single<Event> = getPaywall.optionalIfBilling().flatMap { paywall ->
        eventsService.getEvent(eventId)
            .subscribeOn(Schedulers.io())
            .flatMap { dto ->
                // An empty response ends in an error instead of an event
                Maybe.fromCallable<Event> { mapEvent(dto, paywall) }
                    .flatMapSingle { applyRsvpsToEvent(it) }
            }
    }

    /**
     * The upcoming and past lists are requested concurrently using the lowercase TimeDirection
     * names, and zip fails if either request fails. DTOs the mapper turns into null are dropped.
     * RSVP enrichment runs only after the combined list is built.
     */
    fun getEvents(): Single<List<EventListItem>> = getPaywall.optionalIfBilling().flatMap { paywall ->
        Single.zip(
            eventsService.getEvents(TimeDirection.FUTURE.name.lowercase(Locale.getDefault())).subscribeOn(Schedulers.io()),
            eventsService.getEvents(TimeDirection.PAST.name.lowercase(Locale.getDefault())).subscribeOn(Schedulers.io()),
            BiFunction<EventsDto, EventsDto, List<EventListItem>> { upcomingEventsDto, pastEventsDto ->
                val upcomingEvents = upcomingEventsDto.events.orEmpty()
                    .filterNotNull()
                    .mapNotNull { eventMapper.map(it, paywall) }
                    .map { EventListItem.EventEntry(it) }

                val pastEvents = pastEventsDto.events.orEmpty()
                    .filterNotNull()
                    .mapNotNull { eventMapper.map(it, paywall) }
                    .map { EventListItem.EventEntry(it) }

                // A header is added only for a non-empty section. With 3 upcoming and 0 past
                // events, the list is UpcomingHeader followed by 3 entries.
                val finalList = arrayListOf<EventListItem>()

                if (upcomingEvents.isNotEmpty()) {
                    finalList += EventListItem.UpcomingHeader
                    finalList += upcomingEvents
                }

                if (pastEvents.isNotEmpty()) {
                    finalList += EventListItem.PastHeader
                    finalList += pastEvents
                }

                finalList
            }
        )
    }.flatMap { applyRsvpsToEventList(it) }

    /**
     * Building the request inside fromCallable turns a mapper exception into an error of the
     * returned Single instead of a throw at call time.
     */
    fun sendRsvp(eventId: String, eventRsvp: RsvpState): Single<Event> =
        Single.fromCallable { toRequestDto(eventRsvp) }
            .flatMap { postEventRsvp(eventId, it) }

    private fun toRequestDto(eventRsvp: RsvpState) = eventMapper.toRsvpRequest(eventRsvp)

    private fun applyRsvpsToEventList(eventsList: List<EventListItem>): Single<List<EventListItem>> {
        // Collects the ids of future entries marked rsvpable in list order, so the limit keeps the
        // ones nearest the top of the list.
        var future = eventsList.filterIsInstance<EventListItem.EventEntry>()
            .filter {
                it.event.timeStatus == TimeDirection.FUTURE && it.event.rsvpable == true
            }
            .map { it.id }

        // Only the first upcoming events up to the limit stay RSVP-able
        if (future.size > EVENTS_RSVPABLE_LIMIT) {
            future = future.take(EVENTS_RSVPABLE_LIMIT)
        }

        // Every entry whose id was not kept, past events included, gets rsvpable set to false.
        // With 75 eligible ids, the last 5 are switched off.
        eventsList.filterIsInstance<EventListItem.EventEntry>()
            .forEach { eventEntry ->
                if (!future.contains(eventEntry.id)) eventEntry.event.rsvpable = false
            }

        // RSVP data is requested only for the kept ids, so other entries find no match in the
        // zipper maps.
        return applyRsvps(eventsList, future)
    }

    private fun applyRsvpsToEvent(event: Event): Single<Event> {
        return applyRsvpToEvent(listOf(event.id), event)
    }

    class EventRsvpZipper(
        private val list: List<EventListItem>,
        private val repository: EventRepository
    ) : BiFunction<UserEventsRsvpDto, EventsRsvpDto, List<EventListItem>> {
        override fun apply(
            userEventsRsvpDto: UserEventsRsvpDto,
            eventsRsvpDto: EventsRsvpDto
        ): List<EventListItem> {

            // associateBy keeps the last DTO for each eventId when the response holds duplicates.
            val userRsvpMap = userEventsRsvpDto.eventRsvps.orEmpty().filterNotNull().associateBy { it.eventId }
            val rsvpMap = eventsRsvpDto.eventRsvps.orEmpty().filterNotNull().associateBy { it.eventId }

            list.forEach { eventListItem ->
                if (eventListItem is EventListItem.EventEntry) {
                    val userEventRsvp = userRsvpMap[eventListItem.id]
                    val eventRsvp = rsvpMap[eventListItem.id]

                    // An entry without matching RSVP data gets a null user state, an empty friends
                    // list and zero counts, which overwrites whatever the mapper set.
                    eventListItem.event.userRsvpState = userEventRsvp?.value
                    eventListItem.event.rsvpGoingFriends =
                        (eventRsvp?.goingFriends.orEmpty()).filterNotNull().map { repository.accountConverter.toAccount(it) }
                    eventListItem.event.rsvpGoingFriendsCount = eventRsvp?.goingFriendsCount ?: 0
                    eventListItem.event.rsvpGoingUsersCount = eventRsvp?.goingUsersCount ?: 0
                } else if (eventListItem is EventListItem.EventEntry) {
                    eventListItem.event.rsvpable = false
                }
            }

            return list
        }
    }

    class SingleEventRsvpZipper(
        private val event: Event,
        private val repository: EventRepository
    ) : BiFunction<UserEventsRsvpDto, EventsRsvpDto, Event> {
        override fun apply(userEventsRsvpDto: UserEventsRsvpDto, eventsRsvpDto: EventsRsvpDto): Event {

            val eventId = event.id

            // lastOrNull matches the list zipper, where the last matching DTO wins. Unlike the
            // list zipper, fields stay untouched when no DTO matches.
            userEventsRsvpDto.eventRsvps.orEmpty().filterNotNull().lastOrNull { it.eventId == eventId }
                ?.let { userEventRsvpDto ->
                    event.userRsvpState = userEventRsvpDto.value
                }

            eventsRsvpDto.eventRsvps.orEmpty().filterNotNull().lastOrNull { it.eventId == eventId }
                ?.let { eventRsvpDto ->
                    event.rsvpGoingFriends =
                        (eventRsvpDto.goingFriends.orEmpty()).filterNotNull().map { repository.accountConverter.toAccount(it) }
                    event.rsvpGoingFriendsCount = eventRsvpDto.goingFriendsCount ?: 0
                    event.rsvpGoingUsersCount = eventRsvpDto.goingUsersCount ?: 0
                }

            return event
        }
    }

    /**
     * Both RSVP calls run on io in parallel. The zipper changes the entries of eventsList and
     * emits that same list.
     */
    fun applyRsvps(
        eventsList: List<EventListItem>,
        future: List<String>
    ): Single<List<EventListItem>> {
        return Single.zip(
            eventsService.getUserEventRsvps(future)
                .subscribeOn(Schedulers.io()),
            eventsService.getEventRsvps(future)
                .subscribeOn(Schedulers.io()),
            EventRsvpZipper(eventsList, this)
        )
    }

    /**
     * When called from applyRsvpsToEvent, ids holds only the event's own id.
     */
    fun applyRsvpToEvent(
        ids: List<String>,
        event: Event
    ): Single<Event> {
        return Single.zip(
            eventsService.getUserEventRsvps(ids)
                .subscribeOn(Schedulers.io()),
            eventsService.getEventRsvps(ids)
                .subscribeOn(Schedulers.io()),
            SingleEventRsvpZipper(event, this)
        )
    }

    /**
     * Returns null when the response has no event or the mapper yields null; in getEvent that null
     * makes the Maybe empty.
     */
    private fun mapEvent(eventDto: EventResponseDto, paywall: Paywall): Event? =
        eventDto.event?.let { eventMapper.map(it, paywall) }

    /**
     * The update response is discarded and the event is fetched again, including a fresh paywall
     * lookup.
     */
    private fun postEventRsvp(
        eventId: String,
        rsvpRequest: EventRsvpRequestDto
    ): Single<Event> = eventsService.updateEventRsvp(eventId, rsvpRequest)
        .subscribeOn(Schedulers.io())
        .flatMap { this@EventRepository.getEvent(eventId) }

    companion object {
        /**
         * Maximum number of upcoming events that stay RSVP-able in the combined list.
         */
        private const val EVENTS_RSVPABLE_LIMIT = 70
    }
}
