package uk.co.valroro.disciple.core.repository.groups

import io.reactivex.Single
import uh.f_2
import uh.s_2
import uh.y_2
import uk.co.valroro.disciple.core.service.groups.dto.GetGroupsResponseDto
import uk.co.valroro.disciple.core.service.groups.dto.GroupMembershipRequestsResponseDto
import uk.co.valroro.disciple.core.service.groups.dto.GroupResponseDto
import uk.co.valroro.disciple.core.service.members.dto.GetMembersResponseDto

/**
 * Every call returns a deferred Single wrapper, so no request is made until the caller runs it.
 */
interface GroupsApi {

    @f_2("/api/v2/account/groups")
    fun getGroups(): Single<GetGroupsResponseDto>

    @f_2("/api/v2/account/available_groups")
    fun getAvailableGroups(): Single<GetGroupsResponseDto>

    /**
     * The key is substituted into the path through s_2, so it must be the group's key, not its
     * name.
     */
    @f_2("/api/v2/groups/{key}")
    fun getGroup(@s_2("key") key: String): Single<GroupResponseDto>

    @f_2("/api/v2/groups/{key}/new_members")
    fun getGroupNewMembers(@s_2("key") key: String): Single<GetMembersResponseDto>

    @f_2("/api/v2/new_members")
    fun getAppNewMembers(): Single<GetMembersResponseDto>

    @f_2("/api/v2/groups/{key}/members")
    fun getGroupMembers(@s_2("key") key: String): Single<GetMembersResponseDto>

    @f_2("/api/v2/groups/{key}/admin_members")
    fun getGroupAdminMembers(@s_2("key") key: String): Single<GetMembersResponseDto>

    /**
     * The full next-page address given through y_2 replaces the path, so it must point at a
     * members listing.
     */
    @f_2
    fun getMembersNextPage(@y_2 url: String): Single<GetMembersResponseDto>

    @f_2("/api/v2/groups/{key}/membership_requests")
    fun getMembershipRequests(@s_2("key") key: String): Single<GroupMembershipRequestsResponseDto>
}
