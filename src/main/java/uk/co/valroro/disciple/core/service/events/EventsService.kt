/*
 * Remote contract for events where each call returns an Observable emitting an Either, with
 * BasicError as the error type and the parsed DTO as the success value. Single-event calls take
 * string ids, while RSVP lookups batch numeric ids in a LongArray.
 */
package uk.co.valroro.disciple.core.service.events

import io.reactivex.Observable
import okhttp3.ResponseBody
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.events.dto.EventResponseDto
import uk.co.valroro.disciple.core.service.events.dto.EventRsvpRequestDto
import uk.co.valroro.disciple.core.service.events.dto.EventsDto
import uk.co.valroro.disciple.core.service.events.dto.EventsRsvpDto
import uk.co.valroro.disciple.core.service.events.dto.UserEventsRsvpDto
import uk.co.valroro.disciple.core.service.members.dto.GetMembersResponseDto

interface EventsService {
    fun getEvents(groupKey: String): Observable<Either<BasicError, EventsDto>>
    fun getEvent(id: String): Observable<Either<BasicError, EventResponseDto>>
    fun getEventMembers(eventId: String): Observable<Either<BasicError, GetMembersResponseDto>>
    /**
     * Takes no page index, so which page comes next is left to the implementation.
     */
    fun getEventMembersNextPage(eventId: String): Observable<Either<BasicError, GetMembersResponseDto>>
    fun getEventsRsvp(eventIds: LongArray): Observable<Either<BasicError, EventsRsvpDto>>
    fun getUserRsvpEvents(eventIds: LongArray): Observable<Either<BasicError, UserEventsRsvpDto>>
    /**
     * Success carries the raw ResponseBody rather than a parsed DTO.
     */
    fun updateEventRsvp(eventId: String, rsvpRequestDto: EventRsvpRequestDto): Observable<Either<BasicError, ResponseBody>>
}
