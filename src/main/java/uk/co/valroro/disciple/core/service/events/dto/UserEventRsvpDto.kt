/*
 * Gson-mapped RSVP of one user to one event; value is deserialized directly into EventRsvp, and
 * every field may be null.
 */
package uk.co.valroro.disciple.core.service.events.dto

import uk.co.valroro.disciple.core.repository.events.model.entity.EventRsvp
import com.google.gson.annotations.SerializedName as JsonName

data class UserEventRsvpDto(@JsonName("id") val id: Int? = null,
        @JsonName("user_id") val userId: Int? = null,
        @JsonName("event_id") val eventId: String? = null,
        @JsonName("value") val value: EventRsvp? = null)
