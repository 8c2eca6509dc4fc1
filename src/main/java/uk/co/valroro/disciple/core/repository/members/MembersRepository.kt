/*
 * Declares the reactive operations for listing members of groups, posts, events and the app, for
 * searching members, and for managing group membership and join requests. Listing calls return an
 * RxJava Single of ListWithNextPage, a list plus a next-page value. Further pages are fetched by
 * URL through loadMembersNextPage or loadRequestsNextPage rather than by key. Actions that change
 * state return Completable, or the resulting Group for getGroup and joinGroup.
 */
package uk.co.valroro.disciple.core.repository.members

import io.reactivex.Single
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.entity.ListWithNextPage
import uk.co.valroro.disciple.core.repository.members.model.entity.GroupMembershipRequest
import uk.co.valroro.disciple.core.repository.members.model.entity.MembersSearchParam
import uk.co.valroro.disciple.core.repository.members.model.entity.MembersSearchResponse
import uk.co.valroro.disciple.core.service.members.dto.SearchFiltersResponse
import io.reactivex.Completable

interface MembersRepository {

    fun loadGroupNewMembers(groupKey: String): Single<ListWithNextPage<Friend>>

    fun loadGroupMembers(groupKey: String): Single<ListWithNextPage<Friend>>

    fun loadGroupRequests(groupKey: String): Single<ListWithNextPage<GroupMembershipRequest>>

    /**
     * Pages by URL instead of group key and yields the same item type as loadGroupRequests, so it
     * continues those listings.
     */
    fun loadRequestsNextPage(nextPageUrl: String): Single<ListWithNextPage<GroupMembershipRequest>>

    fun loadGroupAdminMembers(groupKey: String): Single<ListWithNextPage<Friend>>

    fun loadPostLikedMembers(postId: String): Single<ListWithNextPage<Friend>>

    fun loadEventMembers(eventId: String): Single<ListWithNextPage<Friend>>

    fun loadAppNewMembers(): Single<ListWithNextPage<Friend>>

    /**
     * Shared by every Friend listing above, since all of them page by URL.
     */
    fun loadMembersNextPage(nextPageUrl: String): Single<ListWithNextPage<Friend>>

    /**
     * Takes the filters plus an optional next-page value; the response carries its own page, total
     * count and description.
     */
    fun membersSearch(params: MembersSearchParam, nextPage: String?): Single<MembersSearchResponse>

    fun getSearchFilters(): Single<SearchFiltersResponse>

    fun acceptRequest(groupKey: String, userId: String): Completable

    fun declineRequest(groupKey: String, userId: String): Completable

    fun getGroup(groupKey: String): Single<Group>

    fun joinGroup(groupKey: String, groupImage: Any): Single<Group>

    fun leaveGroup(groupKey: String): Completable

    fun cancelMembershipRequest(groupKey: String): Completable
}
