/*
 * Declares the members and groups API as RxJava types, where each lookup resolves to a Single
 * holding one response DTO. Paged lists have separate follow-up methods, getNextMembers and
 * getNextGroupMembershipPage, which take a next-page string instead of the original id. Any
 * Single-returning members list, whatever its source, can therefore be continued through the same
 * getNextMembers call.
 */
package uk.co.valroro.disciple.core.service.members

import io.reactivex.Single

import uk.co.valroro.disciple.core.repository.members.model.entity.MembersSearchParam
import uk.co.valroro.disciple.core.service.members.dto.GetMembersResponseDto
import uk.co.valroro.disciple.core.service.members.dto.GroupJoinRequestDto
import uk.co.valroro.disciple.core.service.members.dto.GroupMembershipRequestResponseDto
import uk.co.valroro.disciple.core.service.members.dto.GroupResponseDto
import uk.co.valroro.disciple.core.service.members.dto.SearchFiltersResponse
import uk.co.valroro.disciple.core.service.members.dto.SearchMembersResponseDto
import io.reactivex.Completable

/**
 * Members lists return GetMembersResponseDto, while membership actions such as leave, cancel,
 * approve and decline return Completable with no body.
 */
interface MembersService {

    /**
     * The next value is nullable, so a search can be started without a continuation value.
     */
    fun membersSearch(params: MembersSearchParam, next: String?): Single<SearchMembersResponseDto>

    fun getNextMembers(nextPage: String): Single<GetMembersResponseDto>
    fun getPostLikedMembers(postId: String): Single<GetMembersResponseDto>
    fun getEventMembers(eventId: String): Single<GetMembersResponseDto>
    fun getAppNewMembers(): Single<GetMembersResponseDto>

    fun getGroupNewMembers(groupId: String): Single<GetMembersResponseDto>
    fun getGroupMembers(groupId: String): Single<GetMembersResponseDto>
    fun getGroupAdminMembers(groupId: String): Single<GetMembersResponseDto>

    fun getGroup(groupId: String): Single<GroupResponseDto>
    fun getSearchFilters(): Single<SearchFiltersResponse>
    /**
     * The body is typed Any, so this contract places no constraint on the shape of the join
     * payload.
     */
    fun joinGroup(groupId: String, body: Any): Single<GroupJoinRequestDto>
    fun leaveGroup(groupId: String): Completable
    fun cancelMembershipRequest(groupId: String): Completable
    fun getGroupMembershipRequests(groupId: String): Single<GroupMembershipRequestResponseDto>
    fun getNextGroupMembershipPage(nextPage: String): Single<GroupMembershipRequestResponseDto>
    /**
     * Approve and decline identify the request by the group id together with a numeric user id.
     */
    fun approveMembershipRequest(groupId: String, userId: Long): Completable
    fun declineMembershipRequest(groupId: String, userId: Long): Completable
}
