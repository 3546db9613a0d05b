/*
 * Declares the Retrofit endpoints for events. Each returns a Single that emits one parsed body or
 * an error.
 */
package uk.co.valroro.disciple.core.repository.events

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import uk.co.valroro.disciple.core.service.events.dto.EventResponseDto
import uk.co.valroro.disciple.core.service.events.dto.EventRsvpRequestDto
import uk.co.valroro.disciple.core.service.events.dto.EventsDto
import uk.co.valroro.disciple.core.service.events.dto.EventsRsvpDto
import uk.co.valroro.disciple.core.service.events.dto.UserEventsRsvpDto

/**
 * The events calls of EventRepository: the events of one time direction ("future" or "past"), one
 * event, the RSVP counts of some events, the account's own RSVPs and the account's answer to one
 * event.
 */
interface EventsServiceRetrofit {
    @GET("/api/v2/events")
    fun getEvents(@Query("time_direction") timeDirection: String): Single<EventsDto>

    /**
     * The id is encoded into the url path.
     */
    @GET("/api/v2/events/{event_id}")
    fun getEvent(@Path("event_id") eventId: String): Single<EventResponseDto>

    /**
     * Retrofit repeats event_ids[] once per list item, so ids a and b give
     * event_ids[]=a&event_ids[]=b.
     */
    @GET("/api/v2/event_rsvps")
    fun getEventRsvps(@Query("event_ids[]") eventIds: List<String>): Single<EventsRsvpDto>

    @GET("/api/v2/account/event_rsvps")
    fun getUserEventRsvps(@Query("event_ids[]") eventIds: List<String>): Single<UserEventsRsvpDto>

    /**
     * The answer is sent in the JSON body, and the reply is returned raw as a ResponseBody,
     * without parsing.
     */
    @PUT("/api/v2/events/{event_id}/rsvp")
    fun updateEventRsvp(@Path("event_id") eventId: String, @Body request: EventRsvpRequestDto): Single<ResponseBody>
}
