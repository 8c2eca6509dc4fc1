package uk.co.valroro.disciple.core.service.events.dto

import com.google.gson.annotations.SerializedName

/**
 * Same "event_rsvps" key as EventsRsvpDto, but each entry carries user and event ids.
 */
data class UserEventsRsvpDto(@SerializedName("event_rsvps") val eventRsvps: List<UserEventRsvpDto>? = null)
