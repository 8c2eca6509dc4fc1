/*
 * Maps friend-request reply DTOs to Friend entities, and wraps a user id in the body for sending a
 * request.
 */
package uk.co.valroro.disciple.core.repository.friendaccount

import uk.co.valroro.disciple.core.kernel.converter.CommonConverter
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.Relationship

class FriendRequestsConverter {

    fun convertLongToSendRequestParam(id: Long) = SendRequestParamsDto(id)

    /**
     * Reads the receiver of the reply's friend request, so a missing request or receiver gives
     * null.
     */
    fun convertResponse(response: RequestResponseDto) = convertUser(response.friendRequest?.receiver)

    fun convertUser(dto: RequestUserDto?): Friend? {
        // A user without an id becomes null rather than a Friend; a missing name becomes empty,
        // and a missing relationship is looked up as "no_relation".
        if(dto?.id != null) {
            return Friend(
                    id = dto.id.toString(),
                    displayName = dto.displayName ?: "",
                relationship = Relationship.getByName(dto.relationship ?: "no_relation"),
                    acceptsFriendsRequests = dto.acceptsFriendsRequests,
                    verified = dto.verified,
                    avatar = dto.avatar?.let { CommonConverter.convertImage(it) },
                    0,
                    0,
                    0,
                    0
            )
        }
        return null
    }
}
