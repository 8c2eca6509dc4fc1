/*
 * Loads events from a Retrofit events service, maps each one with the current paywall value and
 * attaches RSVP data from two RSVP endpoints. loadEvents fetches future and past events in
 * parallel, lays them out under section headers, clears rsvpable on entries that cannot take an
 * RSVP, then merges RSVP data through mergeRsvpEvents and mergeResponses. getEvent does the same
 * for a single event through mergeRsvpSingleEvent, and updateRsvp sends a change and then reloads
 * the event through getEvent. Every network call is subscribed on the io scheduler.
 */
package uk.co.valroro.disciple.core.repository.events

import app.billing.PurchaseSupplier
import app.billing.recoverSingle
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.functions.BiFunction
import java.util.Locale
import retrofit2.Retrofit
import uk.co.valroro.disciple.core.repository.account.converters.AccountConverter
import uk.co.valroro.disciple.core.repository.events.model.entity.Event2
import uk.co.valroro.disciple.core.repository.events.model.entity.EventListEntry
import uk.co.valroro.disciple.core.repository.events.model.entity.EventRsvp
import uk.co.valroro.disciple.core.repository.events.model.value.EventDirection2
import uk.co.valroro.disciple.core.service.events.dto.EventRsvpDto
import uk.co.valroro.disciple.core.service.events.dto.EventsDto
import uk.co.valroro.disciple.core.service.events.dto.EventsRsvpDto
import uk.co.valroro.disciple.core.service.events.dto.UserEventRsvpDto
import uk.co.valroro.disciple.core.service.events.dto.UserEventsRsvpDto

/**
 * Loads events from the events service and merges the RSVP data into them.
 */

class EventsRepository
constructor(retrofit: Retrofit,
            private val eventMapper: EventMapper,
            private val accountConverter: AccountConverter,
            private val getPaywall: PurchaseSupplier){

    // Created once from the injected Retrofit and shared by every method, so all requests go
    // through the same client configuration.
    private val eventsService = retrofit.create<EventsServiceRetrofit>(EventsServiceRetrofit::class.java)



    // For each chunk, the user's own RSVPs and the going-friends data are requested in parallel
    // and paired, and all chunk pairs are then zipped into one list update. For example, 80 ids
    // become chunks of 35, 35 and 10, which means six requests and three pairs. If any request
    // fails, the zip fails the whole result. The only caller never passes an empty id list.
    private fun mergeRsvpEvents(events: List<EventListEntry>, ids: List<String>): Single<List<EventListEntry>> {
        // RSVP data is requested in chunks of at most USER_IDS_UPPER_LIMIT event ids
        val singles = ids.chunked(USER_IDS_UPPER_LIMIT).map {
            val userEventRsvpsSingle = eventsService.getUserEventRsvps(it).subscribeOn(Schedulers.io())
            val eventRsvpsSingle = eventsService.getEventRsvps(it).subscribeOn(Schedulers.io())
            // Null response lists become empty lists and null entries are dropped, so each pair
            // holds only non-null DTOs.
            Single.zip(userEventRsvpsSingle, eventRsvpsSingle, BiFunction { userEventRsvpsResponse: UserEventsRsvpDto, eventRsvpsResponse: EventsRsvpDto ->
                val rsvpEvents = userEventRsvpsResponse.eventRsvps ?: emptyList()
                val rsvpEventsColl = rsvpEvents.filterNotNull()

                val goingFriendsEvents = eventRsvpsResponse.eventRsvps ?: emptyList()
                val goingFriendsEventsColl = goingFriendsEvents.filterNotNull()

                Pair(rsvpEventsColl, goingFriendsEventsColl)
            })
        }

        // The zipper receives the chunk pairs as an untyped array in chunk order, which
        // mergeResponses flattens.
        return Single.zip(singles) { mergeResponses(events, it) }
    }

    private fun mergeResponses(events: List<EventListEntry>, responses: Array<Any>): List<EventListEntry> {
        val rsvpDtos = mutableListOf<UserEventRsvpDto>()
        val rsvpGoingFriendsDtos = mutableListOf<EventRsvpDto>()

        // Each element is one of the Pairs built in mergeRsvpEvents, so this loop gathers the DTOs
        // from all chunks into two flat lists.
        responses.filterIsInstance<Pair<List<UserEventRsvpDto>, List<EventRsvpDto>>>().forEach {
            rsvpDtos.addAll(it.first)
            rsvpGoingFriendsDtos.addAll(it.second)
        }

        // associateBy keeps the last DTO for a repeated eventId. If two chunks both return event
        // "a", the later chunk's entry wins.
        val rsvpDtosHash = rsvpDtos.associateBy { userEventRsvpDto -> userEventRsvpDto.eventId }
        val rsvpGoingFriendsDtosHash = rsvpGoingFriendsDtos.associateBy { eventRsvpDto -> eventRsvpDto.eventId }

        // Headers pass through unchanged. An event with no matching DTO gets a null RSVP state, no
        // going friends and zero counts, so any values it carried from the mapper are overwritten.
        val list = events.map {
            if (it is EventListEntry.EventEntry) {
                val rsvp = rsvpDtosHash[it.id]?.value
                val rsvpGoingFriends = rsvpGoingFriendsDtosHash[it.id]
                val event = it.event

                val updatedEvent = event.copy(userRsvpState = rsvp,
                        rsvpGoingFriends = (rsvpGoingFriends?.goingFriends ?: emptyList()).filterNotNull().map { accountConverter.convertAccount(it) },
                        rsvpGoingFriendsCount = rsvpGoingFriends?.goingFriendsCount ?: 0,
                        rsvpGoingUsersCount = rsvpGoingFriends?.goingUsersCount ?: 0)
                it.copy(event = updatedEvent)
            } else {
                it
            }
        }

        return list
    }

    // Single-event form of the RSVP merge with no chunking. lastOrNull picks the last matching
    // entry, which gives the same last-wins result as associateBy in mergeResponses.
    private fun mergeRsvpSingleEvent(ids: List<String>, event: Event2): Single<Event2> {
        val userEventRsvpsSingle = eventsService.getUserEventRsvps(ids).subscribeOn(Schedulers.io())
        val eventRsvpsSingle = eventsService.getEventRsvps(ids).subscribeOn(Schedulers.io())
        return Single.zip(userEventRsvpsSingle, eventRsvpsSingle, BiFunction { userEventRsvpsResponse: UserEventsRsvpDto, eventRsvpsResponse: EventsRsvpDto ->
            val rsvpEvents = userEventRsvpsResponse.eventRsvps ?: emptyList()
            val rsvpEventsColl = rsvpEvents.filterNotNull()
            val rsvpDto = rsvpEventsColl.lastOrNull { it.eventId == event.id }
            val rsvp = rsvpDto?.value

            val goingFriendsEvents = eventRsvpsResponse.eventRsvps ?: emptyList()
            val goingFriendsEventsColl = goingFriendsEvents.filterNotNull()
            val rsvpGoingFriendsDto = goingFriendsEventsColl.lastOrNull { it.eventId == event.id }

            // Unlike the list path, a missing going-friends entry replaces only the RSVP state,
            // and the friends and counts keep whatever the mapper produced.
            if (rsvpGoingFriendsDto == null) {
                event.copy(userRsvpState = rsvp)
            } else {
                event.copy(userRsvpState = rsvp, rsvpGoingFriends = (rsvpGoingFriendsDto.goingFriends
                        ?: emptyList()).filterNotNull().map { accountConverter.convertAccount(it) }, rsvpGoingFriendsCount =
                rsvpGoingFriendsDto.goingFriendsCount ?: 0, rsvpGoingUsersCount = rsvpGoingFriendsDto.goingUsersCount ?: 0)
            }
        })
    }

    // The paywall value is resolved first because the mapper needs it to build an Event2.
    fun getEvent(eventId: String): Single<Event2> {
        return getPaywall.recoverSingle().flatMap { paywall ->
            eventsService.getEvent(eventId)
                    .subscribeOn(Schedulers.io())
                    .flatMap {
                        // A null DTO event or a null mapper result completes this Maybe empty.
                        // flatMapSingle then makes the returned Single fail with
                        // NoSuchElementException instead of emitting an event.
                        Maybe.fromCallable<Event2> {
                            it.event?.let {
                                eventMapper.map(it, paywall)
                            }
                        }
                                .flatMapSingle { mergeRsvpSingleEvent(listOf(it.id), it)}
                    }
        }
    }

    // The future and past requests run in parallel, and RSVP data is merged only after both have
    // arrived and been laid out.
    fun loadEvents(): Single<List<EventListEntry>> {
        return getPaywall.recoverSingle().flatMap {paywall ->
            val locale = Locale.getDefault()
            val futureEventsSingle = eventsService
                    .getEvents("FUTURE".toLowerCase(locale))
                    .subscribeOn(Schedulers.io())
            val pastEventsSingle = eventsService
                    .getEvents("PAST".toLowerCase(locale))
                    .subscribeOn(Schedulers.io())

            Single.zip(futureEventsSingle, pastEventsSingle,
                    BiFunction<EventsDto, EventsDto, MutableList<EventListEntry>> { eventsFutureDto, eventsPastDto ->
                        val futureEventsDto = eventsFutureDto.events ?: emptyList()
                        val pastEventsDto = eventsPastDto.events ?: emptyList()
                        // Null DTOs and events the mapper turns into null are dropped, so a
                        // section can end up empty.
                        val futureEvents = futureEventsDto.filterNotNull().mapNotNull { eventMapper.map(it, paywall)?.let { EventListEntry.EventEntry(it) } }
                        val pastEvents = pastEventsDto.filterNotNull().mapNotNull { eventMapper.map(it, paywall)?.let { EventListEntry.EventEntry(it) } }
                        val list = mutableListOf<EventListEntry>()
                        // A header is added only when its section has events. With no past events,
                        // the result is UpcomingHeader followed by the future events only.
                        if (futureEvents.isNotEmpty()) {
                            list.add(EventListEntry.UpcomingHeader)
                            list.addAll(futureEvents)
                        }
                        if (pastEvents.isNotEmpty()) {
                            list.add(EventListEntry.PastHeader)
                            list.addAll(pastEvents)
                        }
                        list
                    })
        }
                .flatMap { list ->
                    val rsvpIds = list.mapNotNull {
                        if (it is EventListEntry.EventEntry && it.event.eventDirection == EventDirection2.FUTURE && it.event.rsvpable) {
                            it.id
                        } else {
                            null
                        }
                    }

                    // Every other event gets rsvpable set to false, so past events are never
                    // rsvpable in the returned list.
                    val listWithoutRsvp = list.map {
                        if (it is EventListEntry.EventEntry) {
                            if (!rsvpIds.contains(it.id)) {
                                val event = it.event
                                it.copy(event = event.copy(rsvpable = false))
                            } else {
                                it
                            }
                        } else {
                            it
                        }
                    }

                    // With no eligible events, no RSVP requests are made.
                    if (rsvpIds.isEmpty()) {
                        Single.just(listWithoutRsvp)
                    } else {
                        mergeRsvpEvents(listWithoutRsvp, rsvpIds)
                    }
                }

    }

    fun updateRsvp(eventId: String, eventRsvp: EventRsvp): Single<Event2> {
        // Running the conversion inside fromCallable turns an exception thrown by the mapper into
        // an error on the returned Single instead of a throw at call time.
        return Single.fromCallable {
            eventMapper.convertEventRsvpToEventRsvpRequestDto(eventRsvp)
        }.flatMap {
            // getEvent is subscribed only after the update completes, so the returned event
            // includes the new RSVP state.
            eventsService.updateEventRsvp(eventId, it)
                    .subscribeOn(Schedulers.io())
                    .andThen(getEvent(eventId))
        }
    }

    private companion object {
        /**
         * Largest number of event ids sent in one RSVP request. mergeRsvpEvents splits longer id
         * lists into chunks of this size.
         */
        const val USER_IDS_UPPER_LIMIT = 35
    }
}
