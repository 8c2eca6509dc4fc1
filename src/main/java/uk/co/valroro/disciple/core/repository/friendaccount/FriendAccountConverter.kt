/*
 * Turns a FriendAccountDto from the API into a Friend entity, filling absent fields with defaults.
 * convertFriendAccount is the public entry point. It passes custom values, the friend request and
 * the friendship's friend through the private helpers, which return null when a required field is
 * missing. Incomplete nested entries are therefore dropped or left null rather than failing. No
 * state is kept between calls.
 */
package uk.co.valroro.disciple.core.repository.friendaccount

import java.util.ArrayList

import uk.co.valroro.disciple.core.kernel.converter.CommonConverter
import uk.co.valroro.disciple.core.kernel.model.entity.CustomValue
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.FriendRequest
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.disciple.core.kernel.model.value.UrlType
import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto
import uk.co.valroro.disciple.core.service.members.dto.CustomValueDto

class FriendAccountConverter {

    /**
     * Yields null unless both fieldId and value are present; a missing urlType reaches
     * UrlType.getByName as an empty string.
     */
    private fun convertCustomValue(dto: CustomValueDto): CustomValue? {
        return dto.fieldId?.let { fieldId ->
            dto.value?.let { value ->
                CustomValue(fieldId, value, UrlType.getByName(dto.urlType ?: ""))
            }
        }
    }

    /**
     * Null for a null dto or one lacking id or state; sender and receiver are converted
     * independently and may each be null.
     */
    private fun convertRequestDto(dto: FriendRequestDto?): FriendRequest? {
        return dto?.let { requestDto ->
            requestDto.id?.let { id ->
                requestDto.state?.let { state ->
                    FriendRequest(id, state, convertUser(requestDto.sender), convertUser(requestDto.receiver))
                }
            }
        }
    }

    /**
     * Builds a reduced Friend: a missing name becomes empty, a missing relationship becomes
     * "no_relation", and all four counts are zero.
     */
    private fun convertUser(dto: RequestUserDto?): Friend? {
        return dto?.let { userDto ->
            userDto.id?.let { id ->
                Friend(
                        id.toString(),
                        userDto.displayName ?: "",
                        Relationship.getByName(userDto.relationship ?: "no_relation"),
                        userDto.acceptsFriendsRequests,
                        userDto.verified,
                        userDto.avatar?.let { avatar -> CommonConverter.convertImage(avatar) },
                        0,
                        0,
                        0,
                        0
                )
            }
        }
    }

    fun convertFriendAccount(it: FriendAccountDto): Friend {
        val customValues = arrayListOf<CustomValue>()
        // mapNotNull drops rejected entries, so three DTOs with one lacking a value give two
        // custom values.
        customValues += (it.customUserValues ?: emptyList()).mapNotNull { convertCustomValue(it) }

        // Absent flags become false and absent counts become zero.
        return Friend(
                it.id.toString(),
                it.displayName ?: "",
                Relationship.getByName(it.relationship ?: "no_relation"),
                it.acceptsFriendRequests ?: false,
                it.verified ?: false,
                it.avatar?.let { avatar -> CommonConverter.convertImage(avatar) },
                it.friendsCount ?: 0,
                it.followersCount ?: 0,
                it.followedUsersCount ?: 0,
                it.postsCount ?: 0,
                it.followed ?: false,
                it.followable ?: false,
                ArrayList(customValues),
                convertRequestDto(it.friendRequest),
                convertUser(it.friendship?.friend)
        )
    }
}
