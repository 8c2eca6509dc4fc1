/*
 * Gson shape of a friendship, with its id and the friend user, both nullable.
 */
package uk.co.valroro.disciple.core.repository.friendaccount

import com.google.gson.annotations.SerializedName

data class FriendshipDto(
  @SerializedName("id") val id: Long? = null,
  @SerializedName("friend") val friend: RequestUserDto? = null
)
