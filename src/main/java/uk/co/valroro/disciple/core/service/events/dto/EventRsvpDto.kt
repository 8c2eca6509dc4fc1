/*
 * Gson model of RSVP figures for one event, keyed by a string eventId; counts and the friends list
 * are nullable and default to null.
 */
package uk.co.valroro.disciple.core.service.events.dto

import uk.co.valroro.disciple.core.service.account.dto.AccountDto
import com.google.gson.annotations.SerializedName as JsonName

data class EventRsvpDto(
        @JsonName("event_id") val eventId: String? = null,
        @JsonName("going_friends_count") val goingFriendsCount: Int? = null,
        @JsonName("going_users_count") val goingUsersCount: Int? = null,
        @JsonName("going_friends") val goingFriends: List<AccountDto>? = null
)
