/*
 * Builds Event2 entities from EventDto responses and turns a local EventRsvp choice back into an
 * RSVP request body. Missing fields become empty strings, false, OTHER or empty lists. Images,
 * buttons and the time zone go through their own mappers. The paywall is passed down so each
 * button can pick its required plans.
 */
package uk.co.valroro.disciple.core.repository.events

import app.billing.Paywall
import org.joda.time.DateTime
import timber.log.Timber
import uk.co.valroro.disciple.core.repository.events.model.entity.Event2
import uk.co.valroro.disciple.core.repository.events.model.entity.EventRsvp
import uk.co.valroro.disciple.core.service.common.CommonImageVersionsMapper
import uk.co.valroro.disciple.core.service.events.dto.EventDto
import uk.co.valroro.disciple.core.service.events.dto.EventRsvpRequestDto
import uk.co.valroro.disciple.core.service.events.dto.EventTypeDto
import uk.co.valroro.disciple.core.service.events.dto.RsvpValue
import uk.co.valroro.disciple.core.service.events.dto.TimeZoneDto

class EventMapper(
    private val commonImageVersionsMapper: CommonImageVersionsMapper,
    private val eventButtonMapper: EventButtonMapper,
    private val timeZoneMapper: TimeZoneDto.Mapper
) {

  fun map(dto: EventDto, paywall: Paywall): Event2? {
    // An event with no id yields null instead of an entity.
    val id = dto.id ?: return null

    return Event2(
        id = id,
        location = dto.location ?: "",
        title = dto.title ?: "",
        venue = dto.venue ?: "",
        at = parseDateOrNow(dto.at),
        hasTime = dto.hasTime ?: false,
        description = dto.description ?: "",
        ticketUrl = dto.ticketUrl ?: "",
        eventType = dto.eventType ?: EventTypeDto.OTHER,
        images = (dto.images ?: emptyList()).filterNotNull().map { commonImageVersionsMapper.map(it) },
        buttons = (dto.buttons ?: emptyList()).filterNotNull().mapNotNull { eventButtonMapper.map(it, paywall) },
        rsvpable = dto.rsvpable ?: false,
        timeZone = timeZoneMapper.map(dto.atTimeZone),
        isOnline = dto.isOnline ?: false
    )
  }

  fun convertEventRsvpToEventRsvpRequestDto(eventRsvp: EventRsvp): EventRsvpRequestDto {
    return EventRsvpRequestDto(
        RsvpValue.valueOf(eventRsvp.name)
    )
  }

  // Falls back to the current time when the date is missing or cannot be parsed
  private fun parseDateOrNow(date: String?): DateTime = try {
    // A null date skips parsing; DateTime.parse reads ISO 8601 text and throws on anything
    // malformed, which the catches below turn into now.
    date?.let { DateTime.parse(it) } ?: DateTime.now()
  } catch (e: IllegalStateException) {
    Timber.d(e, "Failed to deserialize the string")
    DateTime.now()
  } catch (e: IllegalArgumentException) {
    Timber.d(e, "Failed to deserialize the string")
    DateTime.now()
  }
}
