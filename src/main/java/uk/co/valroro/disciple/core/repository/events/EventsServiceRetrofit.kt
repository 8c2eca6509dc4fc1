/*
 * Declares the Retrofit HTTP endpoints that the events repository uses to read events and RSVP
 * data and to store an RSVP; Retrofit generates the implementation. Each call returns an RxJava
 * Single or Completable, so no request is sent until it is subscribed.
 */
package uk.co.valroro.disciple.core.repository.events

import io.reactivex.Completable
import io.reactivex.Single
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

interface EventsServiceRetrofit {

  @GET("/api/v2/events")
  fun getEvents(
      @Query("direction") direction: String
  ): Single<EventsDto?>

  @GET("/api/v2/events/{event_id}")
  fun getEvent(
      @Path("event_id") eventId: String
  ): Single<EventResponseDto?>

  /**
   * Retrofit repeats the event_ids[] query parameter once per list element, so ids a and b are
   * sent as event_ids[]=a&event_ids[]=b.
   */
  @GET("/api/v2/events/rsvps")
  fun getEventRsvps(
      @Query("event_ids[]") eventIds: List<String>
  ): Single<EventsRsvpDto>

  @GET("/api/v2/account/event_rsvps")
  fun getUserEventRsvps(
      @Query("event_ids[]") eventIds: List<String>
  ): Single<UserEventsRsvpDto>

  @PUT("/api/v2/events/{event_id}/rsvp")
  fun updateEventRsvp(
      @Path("event_id") eventId: String,
      @Body eventRsvp: EventRsvpRequestDto
  ): Completable
}
