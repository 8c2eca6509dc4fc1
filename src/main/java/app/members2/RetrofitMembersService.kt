/*
 * Implements MembersService by forwarding every call to the Retrofit interface and returning its
 * results unchanged, with no mapping, caching or error handling. Paged lists continue when the
 * server's nextPage string is handed back to the matching next-page call.
 */
package app.members2

import io.reactivex.Single

import uk.co.valroro.disciple.backend.service.members.MembersServiceRetrofit
import uk.co.valroro.disciple.core.repository.members.model.entity.MembersSearchParam
import uk.co.valroro.disciple.core.service.members.MembersService
import uk.co.valroro.disciple.core.service.members.dto.GetMembersResponseDto
import uk.co.valroro.disciple.core.service.members.dto.SearchFiltersResponse
import uk.co.valroro.disciple.core.service.members.dto.SearchMembersResponseDto

class RetrofitMembersService(private val retrofit: MembersServiceRetrofit) : MembersService {
    override fun membersSearch(
        param: MembersSearchParam,
        nextPage: String?
    ): Single<SearchMembersResponseDto> {
        // A non-null nextPage follows that cursor with the same search param, and null fetches the
        // first page.
        val result = nextPage?.let {
            retrofit.getMembersSearchNextPage(it, param)
        } ?: run {
            retrofit.membersSearch(param)
        }
        return result
    }

    override fun getGroup(groupKey: String) = retrofit.getGroup(groupKey)

    override fun getGroupAdminMembers(groupKey: String) = retrofit.getGroupAdminMembers(groupKey)

    override fun getGroupNewMembers(groupKey: String) = retrofit.getGroupNewMembers(groupKey)

    override fun getGroupMembers(groupKey: String) = retrofit.getGroupMembers(groupKey)

    override fun getPostLikedMembers(groupKey: String) = retrofit.getPostLikedMembers(groupKey)

    override fun getAppNewMembers() = retrofit.getAppNewMembers()

    override fun getEventMembers(groupKey: String) = retrofit.getEventMembers(groupKey)

    /**
     * Continues member paging through the group-members next-page endpoint.
     */
    override fun getNextMembers(nextPage: String): Single<GetMembersResponseDto> =
        retrofit.getNextGroupMembers(nextPage)

    override fun getSearchFilters(): Single<SearchFiltersResponse> {
        return retrofit.getSearchFilters()
    }

    /**
     * Membership requests are fetched here and continued with getNextGroupMembershipPage.
     */
    override fun getGroupMembershipRequests(groupKey: String) =
        retrofit.getMembershipRequest(groupKey)

    override fun getNextGroupMembershipPage(nextPage: String) = retrofit
        .getNextGroupMembershipPage(nextPage)

    /**
     * The body is typed Any and passed through as given, so its serialisation is left to Retrofit.
     */
    override fun joinGroup(groupKey: String, body: Any) =
        retrofit.joinGroup(groupKey, body)

    /**
     * Leaving a group and cancelling a request both take only the group key.
     */
    override fun leaveGroup(groupKey: String) = retrofit.leaveGroup(groupKey)

    override fun cancelMembershipRequest(groupKey: String) =
        retrofit.cancelMembershipRequest(groupKey)

    /**
     * Approve and decline both address one request by group key and user id.
     */
    override fun approveMembershipRequest(groupKey: String, userId: Long) =
        retrofit.approveMembershipRequest(groupKey, userId)

    override fun declineMembershipRequest(groupKey: String, userId: Long) =
        retrofit.declineMembershipRequest(groupKey, userId)
}
