/*
 * Gson model of a single event; each field is nullable and defaults to null, so keys absent from
 * the JSON come through as null.
 */
package uk.co.valroro.disciple.core.service.events.dto

import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Property names differ from keys in places, for example isOnline reads online_only, and Gson
 * gives a null eventType for a string outside EventTypeDto's serialized names.
 */
data class EventDto(
        @JsonName("id") val id: String? = null,
        @JsonName("location") val location: String? = null,
        @JsonName("title") val title: String? = null,
        @JsonName("venue") val venue: String? = null,
        @JsonName("at") val at: String? = null,
        @JsonName("has_time") val hasTime: Boolean? = null,
        @JsonName("description") val description: String? = null,
        @JsonName("ticket_url") val ticketUrl: String? = null,
        @JsonName("event_type") val eventType: EventTypeDto? = null,
        @JsonName("images") val images: List<CommonImageVersionsDto>? = null,
        @JsonName("buttons") val buttons: List<EventButtonDto>? = null,
        @JsonName("rsvpable") val rsvpable: Boolean? = null,
        @JsonName("at_time_zone") val atTimeZone: TimeZoneDto? = null,
        @JsonName("online_only") val isOnline: Boolean? = null
)
