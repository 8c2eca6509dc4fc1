/*
 * Declares Retrofit calls for group data, member lists by group, post or event, joining and
 * leaving groups, handling membership requests, and filtered member search. Single calls emit one
 * decoded body, while Completable calls only signal the outcome and drop any body.
 * getNextGroupMembers decodes the same GetMembersResponseDto as the listing calls, so it can
 * continue any of them by URL, and getNextGroupMembershipPage does the same for
 * getMembershipRequest.
 */
package uk.co.valroro.disciple.backend.service.members

import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url
import uk.co.valroro.disciple.core.repository.members.model.entity.MembersSearchParam
import uk.co.valroro.disciple.core.service.members.dto.GetMembersResponseDto
import uk.co.valroro.disciple.core.service.members.dto.GroupJoinRequestDto
import uk.co.valroro.disciple.core.service.members.dto.GroupMembershipRequestResponseDto
import uk.co.valroro.disciple.core.service.members.dto.GroupResponseDto
import uk.co.valroro.disciple.core.service.members.dto.SearchFiltersResponse
import uk.co.valroro.disciple.core.service.members.dto.SearchMembersResponseDto

interface MembersServiceRetrofit {

    @GET("/api/v2/groups/{key}/members")
    fun getGroupMembers(@Path("key")id:String): Single<GetMembersResponseDto>

    @GET("/api/v2/groups/{key}/admin_members")
    fun getGroupAdminMembers(@Path("key")id:String): Single<GetMembersResponseDto>

    @GET("/api/v2/groups/{key}")
    fun getGroup(@Path("key")id:String): Single<GroupResponseDto>

    @GET("/api/v2/groups/{key}/new_members")
    fun getGroupNewMembers(@Path("key")id:String): Single<GetMembersResponseDto>

    @GET("/api/v2/new_members")
    fun getAppNewMembers(): Single<GetMembersResponseDto>

    @GET("/api/v2/posts/{key}/liking_users")
    fun getPostLikedMembers(@Path("key")id:String): Single<GetMembersResponseDto>

    @GET("/api/v2/events/{key}/going_users")
    fun getEventMembers(@Path("key")id:String): Single<GetMembersResponseDto>

    @GET
    fun getNextGroupMembers(@Url url: String): Single<GetMembersResponseDto>

    @GET
    fun getNextGroupMembershipPage(@Url url: String): Single<GroupMembershipRequestResponseDto>

    @POST("/api/v2/groups/{key}/membership")
    fun joinGroup(@Path("key")id:String, @Body body: Any?): Single<GroupJoinRequestDto>

    @DELETE("/api/v2/groups/{key}/membership")
    fun leaveGroup(@Path("key")id:String): Completable

    @DELETE("/api/v2/groups/{key}/membership_request")
    fun cancelMembershipRequest(@Path("key")id:String): Completable

    @GET("/api/v2/groups/{key}/membership_requests")
    fun getMembershipRequest(@Path("key")id:String): Single<GroupMembershipRequestResponseDto>

    @POST("/api/v2/groups/{key}/membership_requests/{user_id}/approve")
    fun approveMembershipRequest(@Path("key")groupId:String, @Path("user_id")userId: Long): Completable

    @POST("/api/v2/groups/{key}/membership_requests/{user_id}/ignore")
    fun declineMembershipRequest(@Path("key")groupId:String, @Path("user_id")userId: Long): Completable


    @POST("/api/v2/member_search")
    fun membersSearch(@Body body: MembersSearchParam): Single<SearchMembersResponseDto>

    @GET("/api/v2/member_search/schema")
    fun getSearchFilters(): Single<SearchFiltersResponse>



    @POST
    fun getMembersSearchNextPage(@Url url: String, @Body body: MembersSearchParam): Single<SearchMembersResponseDto>

    companion object {
        fun create(retrofit: Retrofit): MembersServiceRetrofit = retrofit.create(MembersServiceRetrofit::class.java)
    }
}
