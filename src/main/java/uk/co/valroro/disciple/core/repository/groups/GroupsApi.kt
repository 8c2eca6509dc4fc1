package uk.co.valroro.disciple.core.repository.groups

import retrofit2.http.Path
import retrofit2.http.Url
import uk.co.valroro.disciple.core.service.groups.dto.GetGroupsResponseDto
import uk.co.valroro.disciple.core.service.groups.dto.GroupMembershipRequestsResponseDto
import uk.co.valroro.disciple.core.service.groups.dto.GroupResponseDto
import uk.co.valroro.disciple.core.service.members.dto.GetMembersResponseDto
import retrofit2.http.GET
import io.reactivex.Single

/**
 * Every call returns a deferred Single wrapper, so no request is made until the caller runs it.
 */
interface GroupsApi {

    @GET("/api/v2/account/groups")
    fun getGroups(): Single<GetGroupsResponseDto>

    @GET("/api/v2/account/available_groups")
    fun getAvailableGroups(): Single<GetGroupsResponseDto>

    /**
     * The key is substituted into the path through Path, so it must be the group's key, not its
     * name.
     */
    @GET("/api/v2/groups/{key}")
    fun getGroup(@Path("key") key: String): Single<GroupResponseDto>

    @GET("/api/v2/groups/{key}/new_members")
    fun getGroupNewMembers(@Path("key") key: String): Single<GetMembersResponseDto>

    @GET("/api/v2/new_members")
    fun getAppNewMembers(): Single<GetMembersResponseDto>

    @GET("/api/v2/groups/{key}/members")
    fun getGroupMembers(@Path("key") key: String): Single<GetMembersResponseDto>

    @GET("/api/v2/groups/{key}/admin_members")
    fun getGroupAdminMembers(@Path("key") key: String): Single<GetMembersResponseDto>

    /**
     * The full next-page address given through Url replaces the path, so it must point at a
     * members listing.
     */
    @GET
    fun getMembersNextPage(@Url url: String): Single<GetMembersResponseDto>

    @GET("/api/v2/groups/{key}/membership_requests")
    fun getMembershipRequests(@Path("key") key: String): Single<GroupMembershipRequestsResponseDto>
}
