/*
 * Wraps each MembersService call in RxJava scheduling and converts the returned DTOs into domain
 * types through MembersConverter. Paged lookups return a ListWithNextPage whose nextPage token is
 * fed back into loadMembersNextPage or loadRequestsNextPage to fetch the following page. The class
 * holds no state beyond the injected service, so calls can be made in any order. Most streams both
 * subscribe and emit on the io scheduler; getSearchFilters and leaveGroup emit on the Android main
 * thread instead.
 */
package uk.co.valroro.disciple.core.repository.members

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.entity.ListWithNextPage
import uk.co.valroro.disciple.core.repository.members.converters.MembersConverter
import uk.co.valroro.disciple.core.repository.members.model.entity.GroupMembershipRequest
import uk.co.valroro.disciple.core.repository.members.model.entity.MembersSearchParam
import uk.co.valroro.disciple.core.repository.members.model.entity.MembersSearchResponse
import uk.co.valroro.disciple.core.service.members.MembersService
import uk.co.valroro.disciple.core.service.members.dto.SearchFiltersResponse

/**
 * Every operation delegates to the single MembersService instance; the conversions here add no
 * caching or retries.
 */
class MembersRepositoryImpl(
        private val membersService: MembersService
) : MembersRepository {

    override fun loadGroupMembers(groupKey: String): Single<ListWithNextPage<Friend>> {
        // Both subscription and delivery stay on io, so the conversion below runs off the main
        // thread and callers must switch threads themselves before touching views.
        return membersService.getGroupMembers(groupKey)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { dto ->
                    ListWithNextPage(
                            list = dto.users.orEmpty().filterNotNull().map {
                                // A null users list becomes empty and null entries are dropped, so
                                // a response with users [a, null, b] yields two Friends; a missing
                                // meta gives a null nextPage, meaning no further page.
                                MembersConverter.convertParticipant(it)
                            },
                            nextPage = dto.meta?.next)
                }
    }

    override fun loadGroupNewMembers(groupKey: String): Single<ListWithNextPage<Friend>> {
        // Uses the same users/meta mapping as loadGroupMembers, with a missing list giving an
        // empty result rather than an error.
        return membersService.getGroupNewMembers(groupKey)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { dto ->
                    ListWithNextPage(
                            list = dto.users.orEmpty().filterNotNull().map {
                                MembersConverter.convertParticipant(it)
                            },
                            nextPage = dto.meta?.next)
                }
    }

    override fun loadGroupAdminMembers(groupKey: String): Single<ListWithNextPage<Friend>> {
        return membersService.getGroupAdminMembers(groupKey)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { dto ->
                    ListWithNextPage(
                            list = dto.users.orEmpty().filterNotNull().map {
                                MembersConverter.convertParticipant(it)
                            },
                            nextPage = dto.meta?.next)
                }
    }

    /**
     * Request pages read groupMembershipRequests and metaPagination directly, with no orEmpty or
     * null-entry filtering as the member lists have.
     */
    override fun loadGroupRequests(groupKey: String): Single<ListWithNextPage<GroupMembershipRequest>> {
        return membersService
                .getGroupMembershipRequests(groupKey)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { dto ->
                    ListWithNextPage(
                            list = dto.groupMembershipRequests.map {
                                MembersConverter.convertGroupMembershipRequest(it)
                            },
                            nextPage = dto.metaPagination.next)
                }
    }

    /**
     * nextPage is the token taken from a previous member-list result, such as loadGroupMembers or
     * loadEventMembers, not a page number.
     */
    override fun loadMembersNextPage(nextPage: String): Single<ListWithNextPage<Friend>> {
        return membersService.getNextMembers(nextPage)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { dto ->
                    ListWithNextPage(
                            list = dto.users.orEmpty().filterNotNull().map {
                                MembersConverter.convertParticipant(it)
                            },
                            nextPage = dto.meta?.next)
                }
    }

    /**
     * Takes the nextPage token from an earlier loadGroupRequests result.
     */
    override fun loadRequestsNextPage(nextPage: String): Single<ListWithNextPage<GroupMembershipRequest>> {
        return membersService
                .getNextGroupMembershipPage(nextPage)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { dto ->
                    ListWithNextPage(
                            list = dto.groupMembershipRequests.map {
                                MembersConverter.convertGroupMembershipRequest(it)
                            },
                            nextPage = dto.metaPagination.next)
                }
    }

    override fun acceptRequest(groupId: String, friendId: String): Completable {
        // friendId is parsed with toLong before the Completable exists, so an id like "42" sends
        // 42, while a non-numeric id throws NumberFormatException directly to the caller instead
        // of arriving as an onError.
        return membersService.approveMembershipRequest(groupId, friendId.toLong())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
    }

    override fun declineRequest(groupId: String, friendId: String): Completable {
        // Same parsing as acceptRequest: the Long conversion happens at call time, outside the
        // reactive chain.
        return membersService.declineMembershipRequest(groupId, friendId.toLong())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
    }

    /**
     * A null page asks the service for the first page of results.
     */
    override fun membersSearch(param: MembersSearchParam, page: String?): Single<MembersSearchResponse> {
        // No subscribeOn or observeOn is applied here, so both the request and the conversion run
        // on whatever scheduler the service's Single uses or the subscriber sets.
        return membersService.membersSearch(param, page)
                .map({ response -> MembersConverter.convertMembersSearchResponse(response) })
    }

    override fun getSearchFilters(): Single<SearchFiltersResponse> {
        // The filters are returned as the service DTO without conversion and are delivered on the
        // main thread, ready for UI use.
        return membersService.getSearchFilters()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun cancelMembershipRequest(requestId: String): Completable {
        // Only subscribeOn is set, so completion is signalled on the io thread.
        return membersService.cancelMembershipRequest(requestId)
                .subscribeOn(Schedulers.io())
    }

    override fun loadPostLikedMembers(postId: String): Single<ListWithNextPage<Friend>> {
        // Liked-by lists use the same null-tolerant users/meta mapping, and their nextPage can be
        // passed to loadMembersNextPage.
        return membersService.getPostLikedMembers(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { dto ->
                    ListWithNextPage(
                            list = dto.users.orEmpty().filterNotNull().map {
                                MembersConverter.convertParticipant(it)
                            },
                            nextPage = dto.meta?.next)
                }
    }

    override fun loadEventMembers(eventId: String): Single<ListWithNextPage<Friend>> {
        return membersService.getEventMembers(eventId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { dto ->
                    ListWithNextPage(
                            list = dto.users.orEmpty().filterNotNull()
                                    .map { MembersConverter.convertParticipant(it) },
                            nextPage = dto.meta?.next
                    )
                }
    }

    /**
     * Takes no key, and the resulting nextPage token continues through loadMembersNextPage.
     */
    override fun loadAppNewMembers(): Single<ListWithNextPage<Friend>> {
        return membersService.getAppNewMembers()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { dto ->
                    ListWithNextPage(
                            list = dto.users.orEmpty().filterNotNull()
                                    .map { MembersConverter.convertParticipant(it) },
                            nextPage = dto.meta?.next
                    )
                }
    }

    override fun getGroup(groupKey: String): Single<Group> {
        // Without observeOn, the conversion and emission happen on the io thread where the request
        // ran.
        return membersService.getGroup(groupKey)
                .subscribeOn(Schedulers.io())
                .map { MembersConverter.convertGroup(it.group) }
    }

    override fun joinGroup(groupKey: String, joinGroupBody: Any): Single<Group> {
        // joinGroupBody is passed through to the service untyped, and this method does not inspect
        // it.
        return membersService.joinGroup(groupKey, joinGroupBody)
                .subscribeOn(Schedulers.io())
                .map { dto ->
                    // a pending request carries the group; otherwise the direct membership does
                    (dto.groupMembershipRequest?.group ?: dto.groupMembership)
                            ?.let {
                                // If the response has a request with a group, that group is used
                                // even when groupMembership is also set; if neither is present,
                                // the exception thrown inside map reaches subscribers as an
                                // onError, not as a crash at call time.
                                MembersConverter.convertGroup(it)
                            } ?: throw IllegalArgumentException("Api returned null for joinGroup action")
                }
    }

    override fun leaveGroup(groupKey: String): Completable {
        // Completion is delivered on the main thread, so subscribers can update the UI directly.
        return membersService.leaveGroup(groupKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
