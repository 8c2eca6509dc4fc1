package uk.co.valroro.disciple.core.service.members

import io.reactivex.Single

import uk.co.valroro.disciple.core.repository.members.model.entity.MembersSearchParam
import uk.co.valroro.disciple.core.service.members.dto.GetMembersResponseDto
import uk.co.valroro.disciple.core.service.members.dto.GroupJoinRequestDto
import uk.co.valroro.disciple.core.service.members.dto.GroupMembershipRequestResponseDto
import uk.co.valroro.disciple.core.service.members.dto.GroupResponseDto
import uk.co.valroro.disciple.core.service.members.dto.SearchFiltersResponse
import uk.co.valroro.disciple.core.service.members.dto.SearchMembersResponseDto
import io.reactivex.Completable as b_2
import io.reactivex.Single as u_2

/**
 * Members lists return GetMembersResponseDto, while membership actions such as leave, cancel,
 * approve and decline return b_2 with no body.
 */
interface MembersService {

    /**
     * next is passed with the search parameters, so a later page reuses the same filters.
     */
    fun membersSearch(params: MembersSearchParam, next: String?): Single<SearchMembersResponseDto>

    /**
     * nextPage is used on its own to fetch a following page of members.
     */
    fun getNextMembers(nextPage: String): u_2<GetMembersResponseDto>
    fun getPostLikedMembers(postId: String): u_2<GetMembersResponseDto>
    fun getEventMembers(eventId: String): u_2<GetMembersResponseDto>
    fun getAppNewMembers(): u_2<GetMembersResponseDto>

    fun getGroupNewMembers(groupId: String): u_2<GetMembersResponseDto>
    fun getGroupMembers(groupId: String): u_2<GetMembersResponseDto>
    fun getGroupAdminMembers(groupId: String): u_2<GetMembersResponseDto>

    fun getGroup(groupId: String): u_2<GroupResponseDto>
    fun getSearchFilters(): u_2<SearchFiltersResponse>
    /**
     * body is typed Any, so its shape is not checked at compile time.
     */
    fun joinGroup(groupId: String, body: Any): u_2<GroupJoinRequestDto>
    fun leaveGroup(groupId: String): b_2
    fun cancelMembershipRequest(groupId: String): b_2
    fun getGroupMembershipRequests(groupId: String): u_2<GroupMembershipRequestResponseDto>
    fun getNextGroupMembershipPage(nextPage: String): u_2<GroupMembershipRequestResponseDto>
    /**
     * Approve and decline act on one user by id inside the given group.
     */
    fun approveMembershipRequest(groupId: String, userId: Long): b_2
    fun declineMembershipRequest(groupId: String, userId: Long): b_2
}
