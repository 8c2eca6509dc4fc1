/*
 * Gson-mapped wrapper for a user's RSVPs under the "event_rsvps" key.
 */
package uk.co.valroro.disciple.core.service.events.dto

import com.google.gson.annotations.SerializedName as JsonName

data class UserEventsRsvpDto(@JsonName("event_rsvps") val eventRsvps: List<UserEventRsvpDto>? = null)
