/*
 * Wraps a single non-null FriendDto in the friend field.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

data class FriendResponseDto(
    val friend: FriendDto
)
