/*
 * Maps the members service DTOs into domain entities through stateless companion functions.
 * convertParticipant builds a Friend and convertGroup builds a Group.
 * convertGroupMembershipRequest and the search converters build on these two, so a change in
 * either flows into requests and search results. Missing enum names are replaced with an empty
 * string before lookup rather than passed on as null.
 */
package uk.co.valroro.disciple.core.repository.members.converters

import uk.co.valroro.disciple.core.kernel.converter.CommonConverter
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.entity.ListWithNextPage
import uk.co.valroro.disciple.core.kernel.model.value.LayoutType
import uk.co.valroro.disciple.core.kernel.model.value.MembershipType
import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.disciple.core.kernel.model.value.UserMembership
import uk.co.valroro.disciple.core.kernel.model.value.UserRole
import uk.co.valroro.disciple.core.repository.members.model.entity.GroupMembershipRequest
import uk.co.valroro.disciple.core.repository.members.model.entity.MembersSearchItem
import uk.co.valroro.disciple.core.repository.members.model.entity.MembersSearchResponse
import uk.co.valroro.disciple.core.repository.posts.model.value.PostingPermission
import uk.co.valroro.disciple.core.service.members.dto.GroupDto
import uk.co.valroro.disciple.core.service.members.dto.GroupMembershipRequestDto
import uk.co.valroro.disciple.core.service.members.dto.ParticipantDto
import uk.co.valroro.disciple.core.service.members.dto.SearchMemberDto
import uk.co.valroro.disciple.core.service.members.dto.SearchMembersResponseDto

class MembersConverter {
    companion object {
        /**
         * Private helper for convertMembersSearchResponse that wraps the converted user with the
         * DTO's title and subtitles; null subtitles stay null.
         */
        private fun convertMembersSearchItem(dto: SearchMemberDto): MembersSearchItem =
                MembersSearchItem(
                        friend = convertParticipant(dto.user),
                        title = dto.title,
                        longSubtitle = dto.longSubtitle,
                        shortSubtitle = dto.shortSubtitle
                )


        /**
         * Builds the Group by position, so the argument order must match the Group constructor. A
         * null enum name becomes an empty string before fromName, so each fromName decides what an
         * absent value maps to. The tenth argument is always null and the twelfth is always the
         * string "-1". headerImage is converted only when present, otherwise the image stays null.
         */
        fun convertGroup(groupDto: GroupDto): Group =
                with(groupDto) {
                    Group(
                            name,
                            key,
                            MembershipType.fromName(membershipType ?: ""),
                            PostingPermission.fromName(postingPermission ?: ""),
                            hottestFilterEnabled,
                            membersCount,
                            UserRole.fromName(userRole ?: ""),
                            description,
                            LayoutType.fromName(layout ?: ""),
                            null,
                            headerImage?.let { CommonConverter.convertImage(it) },
                            "-1",
                            UserMembership.fromName(membershipStatus ?: ""),
                            membersViewable,
                            onefeed,
                            imageDefault)
                }


        /**
         * Converts the nested group and user with the same converters used elsewhere, so the
         * request id is built from the converted group name and user id.
         */
        fun convertGroupMembershipRequest(groupMembershipRequestDto: GroupMembershipRequestDto):
                GroupMembershipRequest =
                GroupMembershipRequest(
                        group = convertGroup(groupMembershipRequestDto.group),
                        user = convertParticipant(groupMembershipRequestDto.user))

        /**
         * Maps every result in order and copies meta.next as the next page. A null totalCount
         * becomes 0, so meta with next set and totalCount null gives a page marker with count 0.
         */
        fun convertMembersSearchResponse(response: SearchMembersResponseDto): MembersSearchResponse =
                MembersSearchResponse(
                        data = ListWithNextPage(
                                list = response.results.map { convertMembersSearchItem(it) },
                                nextPage = response.meta.next),
                        totalCount = response.meta.totalCount ?: 0,
                        searchDescription = response.searchDescription)

        /**
         * Stores id through toString, so 42 becomes "42". A null relationship is looked up as
         * "NO_RELATION". The avatar is converted only when present. Null badges and null entries
         * in the list are dropped, so badges is never null.
         */
        fun convertParticipant(user: ParticipantDto): Friend =
                with(user) {
                    // customUserValues is never filled here. It is a new mutable list for each Friend,
                    // so callers may add to it.
                    Friend(
                            id = id.toString(),
                            displayName = displayName,
                            relationship = Relationship.getByName(relationship ?: "NO_RELATION"),
                            acceptsFriendsRequests = acceptsFriendRequests,
                            verified = verified,
                            avatar = avatar?.let { CommonConverter.convertImage(it) },
                            friendsCount = friendsCount,
                            followersCount = followersCount,
                            followedUsersCount = followedUsersCount,
                            postsCount = postsCount,
                            followed = followed,
                            followable = followable,
                            customUserValues = arrayListOf(),
                            badges = (badges ?: emptyList()).filterNotNull())
                }
    }
}
