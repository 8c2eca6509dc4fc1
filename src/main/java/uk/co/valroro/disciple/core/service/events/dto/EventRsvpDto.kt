package uk.co.valroro.disciple.core.service.events.dto

import com.google.gson.annotations.SerializedName
import uk.co.valroro.disciple.core.service.account.dto.AccountDto

/**
 * The counts are sent separately from goingFriends, so goingFriendsCount may exceed the list size.
 */
data class EventRsvpDto(
        @SerializedName("event_id") val eventId: String? = null,
        @SerializedName("going_friends_count") val goingFriendsCount: Int? = null,
        @SerializedName("going_users_count") val goingUsersCount: Int? = null,
        @SerializedName("going_friends") val goingFriends: List<AccountDto>? = null
)
