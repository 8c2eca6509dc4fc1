/*
 * Gson wrapper for the send-friend-request reply; convertResponse reads its receiver.
 */
package uk.co.valroro.disciple.core.repository.friendaccount

import com.google.gson.annotations.SerializedName

data class RequestResponseDto(
  @SerializedName("friend_request") val friendRequest: FriendRequestDto? = null
)
