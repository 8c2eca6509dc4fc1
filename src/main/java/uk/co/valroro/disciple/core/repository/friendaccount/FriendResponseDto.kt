/*
 * Gson wrapper for a reply holding one user account, which may be absent.
 */
package uk.co.valroro.disciple.core.repository.friendaccount

import com.google.gson.annotations.SerializedName

data class FriendResponseDto(
  @SerializedName("user") val user: FriendAccountDto? = null
)
