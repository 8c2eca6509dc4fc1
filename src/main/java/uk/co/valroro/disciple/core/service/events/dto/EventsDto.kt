/*
 * Gson-mapped wrapper for the "events" array; stays null when the key is absent.
 */
package uk.co.valroro.disciple.core.service.events.dto

import com.google.gson.annotations.SerializedName as JsonName

data class EventsDto(@JsonName("events") val events: List<EventDto>? = null)
