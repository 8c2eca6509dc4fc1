/*
 * Declares the group queries a client can run: group lists, one group, its member lists and its
 * membership requests. Each query answers with one Observable carrying an Either. Both group-list
 * calls share GetGroupsResponseDto, and every member listing shares GetMembersResponseDto.
 */
package uk.co.valroro.disciple.core.service.groups


import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.groups.dto.GetGroupsResponseDto
import uk.co.valroro.disciple.core.service.groups.dto.GroupMembershipRequestsResponseDto
import uk.co.valroro.disciple.core.service.groups.dto.GroupResponseDto
import uk.co.valroro.disciple.core.service.members.dto.GetMembersResponseDto
import io.reactivex.Observable

/**
 * Every call returns an Observable whose value is an Either, with failures carried as BasicError on the
 * left rather than thrown.
 */
interface GroupsService {
  fun getGroups(): Observable<Either<BasicError, GetGroupsResponseDto>>

  fun getAvailableGropus(): Observable<Either<BasicError, GetGroupsResponseDto>>

  fun getGroup(groupId: String): Observable<Either<BasicError, GroupResponseDto>>

  fun getGroupMembers(groupId: String): Observable<Either<BasicError, GetMembersResponseDto>>

  fun getGroupNewMembers(groupId: String): Observable<Either<BasicError, GetMembersResponseDto>>

  /**
   * This is the only member query with no groupId, so its result is not scoped to one group.
   */
  fun getAppNewMembers(): Observable<Either<BasicError, GetMembersResponseDto>>

  fun getGroupAdminMembers(groupId: String): Observable<Either<BasicError, GetMembersResponseDto>>

  /**
   * Only the groupId is passed and no page number or cursor is given, so the caller does not
   * choose which page comes next.
   */
  fun loadMembersNextPage(groupId: String): Observable<Either<BasicError, GetMembersResponseDto>>

  fun getMembershipRequests(groupId: String): Observable<Either<BasicError, GroupMembershipRequestsResponseDto>>
}
