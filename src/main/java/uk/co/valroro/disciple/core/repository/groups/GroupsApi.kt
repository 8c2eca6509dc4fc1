package uk.co.valroro.disciple.core.repository.groups

import retrofit2.http.Path
import retrofit2.http.Url
import uk.co.valroro.disciple.core.service.groups.dto.GetGroupsResponseDto
import uk.co.valroro.disciple.core.service.groups.dto.GroupMembershipRequestsResponseDto
import uk.co.valroro.disciple.core.service.groups.dto.GroupResponseDto
import uk.co.valroro.disciple.core.service.members.dto.GetMembersResponseDto
import retrofit2.http.GET as f_2
import retrofit2.http.Path as s_2
import io.reactivex.Single as u_2
import retrofit2.http.Url as y_2

/**
 * Every call returns a deferred u_2 wrapper, so no request is made until the caller runs it.
 */
interface GroupsApi {

    @f_2("/api/v2/account/groups")
    fun getGroups(): u_2<GetGroupsResponseDto>

    @f_2("/api/v2/account/available_groups")
    fun getAvailableGroups(): u_2<GetGroupsResponseDto>

    /**
     * The key is substituted into the path through s_2, so it must be the group's key, not its
     * name.
     */
    @f_2("/api/v2/groups/{key}")
    fun getGroup(@s_2("key") key: String): u_2<GroupResponseDto>

    @f_2("/api/v2/groups/{key}/new_members")
    fun getGroupNewMembers(@s_2("key") key: String): u_2<GetMembersResponseDto>

    @f_2("/api/v2/new_members")
    fun getAppNewMembers(): u_2<GetMembersResponseDto>

    @f_2("/api/v2/groups/{key}/members")
    fun getGroupMembers(@s_2("key") key: String): u_2<GetMembersResponseDto>

    @f_2("/api/v2/groups/{key}/admin_members")
    fun getGroupAdminMembers(@s_2("key") key: String): u_2<GetMembersResponseDto>

    /**
     * The full next-page address given through y_2 replaces the path, so it must point at a
     * members listing.
     */
    @f_2
    fun getMembersNextPage(@y_2 url: String): u_2<GetMembersResponseDto>

    @f_2("/api/v2/groups/{key}/membership_requests")
    fun getMembershipRequests(@s_2("key") key: String): u_2<GroupMembershipRequestsResponseDto>
}
