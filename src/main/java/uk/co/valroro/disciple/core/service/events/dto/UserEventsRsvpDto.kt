package uk.co.valroro.disciple.core.service.events.dto

import json.JsonName

/**
 * Same "event_rsvps" key as EventsRsvpDto, but each entry carries user and event ids.
 */
data class UserEventsRsvpDto(@JsonName("event_rsvps") val eventRsvps: List<UserEventRsvpDto>? = null)
