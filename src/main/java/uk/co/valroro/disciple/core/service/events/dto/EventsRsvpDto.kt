package uk.co.valroro.disciple.core.service.events.dto

import com.google.gson.annotations.SerializedName

/**
 * Wraps the "event_rsvps" array; null when the key is absent rather than an empty list.
 */
data class EventsRsvpDto(@SerializedName("event_rsvps") val eventRsvps: List<EventRsvpDto>? = null)
