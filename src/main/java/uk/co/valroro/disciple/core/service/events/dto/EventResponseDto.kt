/*
 * Gson wrapper for a response holding one event under key event.
 */
package uk.co.valroro.disciple.core.service.events.dto

import com.google.gson.annotations.SerializedName as JsonName

data class EventResponseDto(
        @JsonName("event") val event: EventDto? = null
)
