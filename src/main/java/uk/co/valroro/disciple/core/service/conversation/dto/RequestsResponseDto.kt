/*
 * Paged friend requests with pagination meta; both fields are non-null types.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

import uk.co.valroro.disciple.core.service.common.MetaPaginationDto

data class RequestsResponseDto(
    val friendRequests: List<FriendRequestDto>,
    val meta: MetaPaginationDto
)
