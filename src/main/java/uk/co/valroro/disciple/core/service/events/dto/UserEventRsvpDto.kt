package uk.co.valroro.disciple.core.service.events.dto

import com.google.gson.annotations.SerializedName
import uk.co.valroro.disciple.core.repository.events.model.entity.EventRsvp

/**
 * Event ids arrive as strings while id and user_id are integers.
 */
data class UserEventRsvpDto(@SerializedName("id") val id: Int? = null,
        @SerializedName("user_id") val userId: Int? = null,
        @SerializedName("event_id") val eventId: String? = null,
        @SerializedName("value") val value: EventRsvp? = null)
