/*
 * Fetches groups and member lists through a Retrofit-built API on the io scheduler and converts
 * the responses to domain types. loadAllGroups requests the account's groups and the available
 * groups together, builds one list of group entries, records the next-page cursor and stores the
 * list in a shared endless-list manager. groupsListSubject exposes that list to observers.
 * containsGroup and loadGroupsIfNeeded read its latest value, and clearGroups empties it. The
 * other loaders return Single or Maybe streams that run only when the caller subscribes.
 */
package uk.co.valroro.disciple.core.repository.groups

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.functions.BiFunction
import retrofit2.Retrofit
import timber.log.Timber
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.list.EndlessListManager
import uk.co.valroro.disciple.core.kernel.list.EndlessListManagerImpl
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.repository.groups.GroupConverter.Companion.convertGroup
import uk.co.valroro.disciple.core.repository.groups.GroupConverter.Companion.convertMembershipResponse
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupListEntry
import uk.co.valroro.disciple.core.repository.members.converters.MembersConverter
import uk.co.valroro.disciple.core.service.groups.dto.GetGroupsResponseDto
import uk.co.valroro.disciple.core.service.members.dto.GetMembersResponseDto

class GroupsRepository(private val retrofit: Retrofit) {
    /**
     * The API object is created from the Retrofit instance once, on first use.
     */
    private val groupsService by lazy { retrofit.create(GroupsApi::class.java) }

    /**
     * This is the only stored group list. It is written by loadAllGroups and clearGroups and read
     * by containsGroup and loadGroupsIfNeeded.
     */
    private val groupListManager: EndlessListManager<GroupListEntry> = EndlessListManagerImpl()

    fun containsGroup(key: String?): Boolean {
        // A null key counts as already present. A missing list, or a list holding only a footer,
        // gives false.
        if (key == null) return true
        return groupListManager.listSubject().value?.list?.firstOrNull { it is GroupListEntry.GroupItem && it.group.key == key } != null
    }

    fun groupsListSubject(): Observable<EndlessList<GroupListEntry>> = groupListManager.listSubject()

    fun loadAccountGroups(): Single<List<Group>> = groupsService.getGroups()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { it.groups.map(::convertGroup) }

    fun loadAvailableGroups(): Single<List<Group>> = groupsService.getAvailableGroups()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { it.groups.map(::convertGroup) }

    fun loadAllGroups(): Disposable {
        // zip emits only after both requests succeed. If either fails, the error is only logged
        // and the stored list stays as it was.
        return Single.zip(groupsService.getGroups(), groupsService.getAvailableGroups(),
                BiFunction { accountGroupsDto: GetGroupsResponseDto, availableGroupsDto: GetGroupsResponseDto ->
                    val result = ArrayList<GroupListEntry>()
                    val accountGroups = accountGroupsDto.groups.map(::convertGroup)
                    result += accountGroups.map { GroupListEntry.GroupItem(it) }
                    // A footer follows the account's groups whenever other groups are available
                    if (availableGroupsDto.groups.isNotEmpty()) {
                        // With 2 account groups and any available groups, the list is [item, item,
                        // footer]. With no available groups, it is just the 2 items.
                        result.add(GroupListEntry.GroupFooter())
                    }
                    // The cursor comes only from the account-groups response, and a missing meta
                    // clears it to null. It is set before set(it) publishes the list.
                    groupListManager.nextPage = accountGroupsDto.meta?.next
                    result
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    groupListManager.set(it)
                }, {
                    Timber.d(it)
                })
    }

    /**
     * A reload happens only when no list has been emitted or the list is empty, as after
     * clearGroups. Otherwise an already-disposed Disposable is returned, so callers can handle
     * both cases the same way.
     */
    fun loadGroupsIfNeeded() = if ((groupListManager.listSubject().value?.list ?: emptyList<GroupListEntry>())
                    .isEmpty()) loadAllGroups() else Disposables.disposed()

    fun getAppNewMembers(): Single<FriendsWithTotalCount> = groupsService.getAppNewMembers()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { mapToFriendsWithTotalCount(it) }

    fun getGroupMembers(groupKey: String): Single<FriendsWithTotalCount> = groupsService.getGroupMembers(groupKey)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { mapToFriendsWithTotalCount(it) }

    fun getGroupAdminMembers(groupKey: String): Single<FriendsWithTotalCount> = groupsService.getGroupAdminMembers(groupKey)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { mapToFriendsWithTotalCount(it) }

    fun getGroupNewMembers(groupKey: String): Single<FriendsWithTotalCount> = groupsService.getGroupNewMembers(groupKey)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { mapToFriendsWithTotalCount(it) }

    internal fun mapToFriendsWithTotalCount(it: GetMembersResponseDto): FriendsWithTotalCount {
        val members = mutableListOf<Friend>()
        members += it.users.map { MembersConverter.convertParticipant(it) }
        // A missing meta gives a total of 0 even when users are present. For example, 3 users with
        // a null meta produce a count of 0 and 3 friends.
        return FriendsWithTotalCount(it.meta?.totalCount ?: 0, members)
    }

    fun getGroup(key: String) = groupsService
            .getGroup(key)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMapMaybe { dto -> Maybe.fromCallable { dto.group } }
            .map { convertGroup(it) }

    fun getMembershipRequests(key: String) = groupsService
            .getMembershipRequests(key = key)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { convertMembershipResponse(it) }

    fun clearGroups() {
        // The cursor is cleared before the empty list is emitted, so observers never see an empty
        // list paired with an old cursor.
        groupListManager.nextPage = null
        groupListManager.set(emptyList())
    }
}
