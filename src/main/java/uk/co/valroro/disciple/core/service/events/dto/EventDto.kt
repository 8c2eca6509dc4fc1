package uk.co.valroro.disciple.core.service.events.dto

import com.google.gson.annotations.SerializedName
import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto

/**
 * Every field is nullable with a null default, so any key missing from the JSON leaves the field
 * null. hasTime tells whether at carries a meaningful time of day; atTimeZone gives the zone for
 * at.
 */
data class EventDto(
        @SerializedName("id") val id: String? = null,
        @SerializedName("location") val location: String? = null,
        @SerializedName("title") val title: String? = null,
        @SerializedName("venue") val venue: String? = null,
        @SerializedName("at") val at: String? = null,
        @SerializedName("has_time") val hasTime: Boolean? = null,
        @SerializedName("description") val description: String? = null,
        @SerializedName("ticket_url") val ticketUrl: String? = null,
        @SerializedName("event_type") val eventType: EventTypeDto? = null,
        @SerializedName("images") val images: List<CommonImageVersionsDto>? = null,
        @SerializedName("buttons") val buttons: List<EventButtonDto>? = null,
        @SerializedName("rsvpable") val rsvpable: Boolean? = null,
        @SerializedName("at_time_zone") val atTimeZone: TimeZoneDto? = null,
        @SerializedName("online_only") val isOnline: Boolean? = null
)
