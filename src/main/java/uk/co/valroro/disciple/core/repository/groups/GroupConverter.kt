/*
 * Turns the service layer's group transfer objects into kernel entities, giving each missing field
 * a fixed default. Membership-request responses flow through convertMembershipResponse, which
 * passes each request to convertMembershipRequest. That function builds the group with
 * convertGroup and the user with convertFriend. All conversion functions sit in a companion object
 * and keep no state, so they can be called in any order.
 */
package uk.co.valroro.disciple.core.repository.groups

import uk.co.valroro.disciple.core.kernel.converter.CommonConverter
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.LayoutType
import uk.co.valroro.disciple.core.kernel.model.value.MembershipType
import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.disciple.core.kernel.model.value.UserMembership
import uk.co.valroro.disciple.core.kernel.model.value.UserRole
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupMembershipRequest
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupMembershipRequestsResponse
import uk.co.valroro.disciple.core.repository.posts.model.value.PostingPermission
import uk.co.valroro.disciple.core.service.groups.dto.FriendDto
import uk.co.valroro.disciple.core.service.groups.dto.GroupDto
import uk.co.valroro.disciple.core.service.groups.dto.GroupMembershipRequestDto
import uk.co.valroro.disciple.core.service.groups.dto.GroupMembershipRequestsResponseDto

class GroupConverter {

    companion object {
        /**
         * Missing counts become 0 and missing flags become false, while the id is turned into a
         * string. Relationship.getByName receives dto.relationship exactly as given. The last
         * argument is always a new empty ArrayList.
         */
        private fun convertFriend(dto: FriendDto) = Friend(
                dto.id.toString(),
                dto.displayName ?: "",
                Relationship.getByName(dto.relationship),
                dto.acceptsFriendsRequests ?: false,
                dto.verified ?: false,
                dto.avatar?.let { CommonConverter.convertImage(it) },
                dto.friendsCount ?: 0,
                dto.followersCount ?: 0,
                dto.followedUsersCount ?: 0,
                dto.postsCount ?: 0,
                dto.followed ?: false,
                dto.followable ?: false,
                ArrayList()
        )

        /**
         * The request's group goes through convertGroup, which also accepts a null group and then
         * returns a Group built only from defaults.
         */
        private fun convertMembershipRequest(dto: GroupMembershipRequestDto): GroupMembershipRequest {
            return GroupMembershipRequest(
                    convertGroup(dto.group),
                    convertFriend(dto.user)
            )
        }

        /**
         * A null dto is allowed: every field then falls back, so name and key come out null.
         * Enum-like fields get an empty string when absent, and each fromName decides the
         * fallback. Members viewable, commenting and sharing default to true; the other flags
         * default to false.
         */
        fun convertGroup(dto: GroupDto?): Group = Group(
                dto?.name,
                dto?.key,
                MembershipType.fromName(dto?.membershipType ?: ""),
                PostingPermission.fromName(dto?.postingPermission ?: ""),
                dto?.hottestFilterEnabled ?: false,
                dto?.membersCount ?: 0,
                UserRole.fromName(dto?.userRole ?: ""),
                dto?.description,
                LayoutType.fromName(dto?.layout ?: ""),
                dto?.image?.let { CommonConverter.convertImage(it) },
                dto?.headerImage?.let { CommonConverter.convertImage(it) },
                "-1", // fixed placeholder value
                UserMembership.fromName(dto?.membershipStatus ?: ""),
                dto?.membersViewable ?: true,
                dto?.onefeed ?: false,
                dto?.imageDefault ?: false,
                dto?.commentingEnabled ?: true,
                dto?.sharingEnabled ?: true,
                dto?.highlightAdmins ?: false,
                dto?.highlightNewMembers ?: false
        )

        /**
         * Keeps the order of the requests and passes meta through unchanged, so an empty request
         * list gives an empty result.
         */
        fun convertMembershipResponse(entry: GroupMembershipRequestsResponseDto): GroupMembershipRequestsResponse =
                GroupMembershipRequestsResponse(
                        entry.groupMembershipRequests.map { convertMembershipRequest(it) },
                        entry.meta
                )
    }
}
