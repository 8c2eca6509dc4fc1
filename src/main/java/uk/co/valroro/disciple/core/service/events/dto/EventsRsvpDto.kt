/*
 * Gson-mapped wrapper for the "event_rsvps" array; stays null when the key is absent.
 */
package uk.co.valroro.disciple.core.service.events.dto

import com.google.gson.annotations.SerializedName as JsonName

data class EventsRsvpDto(@JsonName("event_rsvps") val eventRsvps: List<EventRsvpDto>? = null)
