/*
 * Gson shape of a friend request, with its id, state and both users, every field nullable.
 */
package uk.co.valroro.disciple.core.repository.friendaccount

import com.google.gson.annotations.SerializedName

data class FriendRequestDto(
  @SerializedName("id") val id: Long? = null,
  @SerializedName("state") val state: String? = null,
  @SerializedName("sender") val sender: RequestUserDto? = null,
  @SerializedName("receiver") val receiver: RequestUserDto? = null
)
