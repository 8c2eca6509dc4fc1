package uk.co.valroro.disciple.core.service.groups


import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.groups.dto.GetGroupsResponseDto
import uk.co.valroro.disciple.core.service.groups.dto.GroupMembershipRequestsResponseDto
import uk.co.valroro.disciple.core.service.groups.dto.GroupResponseDto
import uk.co.valroro.disciple.core.service.members.dto.GetMembersResponseDto
import io.reactivex.Observable as o_2

/**
 * Every call returns an o_2 whose value is an Either, with failures carried as BasicError on the
 * left rather than thrown.
 */
interface GroupsService {
  fun getGroups(): o_2<Either<BasicError, GetGroupsResponseDto>>

  fun getAvailableGropus(): o_2<Either<BasicError, GetGroupsResponseDto>>

  fun getGroup(groupId: String): o_2<Either<BasicError, GroupResponseDto>>

  fun getGroupMembers(groupId: String): o_2<Either<BasicError, GetMembersResponseDto>>

  fun getGroupNewMembers(groupId: String): o_2<Either<BasicError, GetMembersResponseDto>>

  /**
   * This takes no groupId, unlike getGroupNewMembers, so the result is not tied to a single group.
   */
  fun getAppNewMembers(): o_2<Either<BasicError, GetMembersResponseDto>>

  fun getGroupAdminMembers(groupId: String): o_2<Either<BasicError, GetMembersResponseDto>>

  /**
   * No page number or cursor is passed, so the caller cannot choose which page comes back.
   */
  fun loadMembersNextPage(groupId: String): o_2<Either<BasicError, GetMembersResponseDto>>

  fun getMembershipRequests(groupId: String): o_2<Either<BasicError, GroupMembershipRequestsResponseDto>>
}
