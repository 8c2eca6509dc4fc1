/*
 * A friend request with a Long id, a state string, and a sender and a receiver of type
 * RequestUserDto.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

import uk.co.valroro.disciple.core.repository.friendaccount.RequestUserDto

data class FriendRequestDto(
  val id: Long,
  val state: String,
  val sender: RequestUserDto,
  val receiver: RequestUserDto
)
