/*
 * Defines the four kinds of row the members list shows: two fixed headers, plus rows that wrap
 * either a join request or a member.
 */
package app.members

import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.WithEntityId
import uk.co.valroro.disciple.core.repository.members.model.entity.GroupMembershipRequest

/**
 * Headers use fixed ids; the other rows reuse the wrapped entity's id.
 */
sealed class ListItem(override val id: String) : WithEntityId {

    object RequestHeader : ListItem("REQUEST_HEADER")

    object MembersHeader : ListItem("MEMBERS_HEADER")

    data class MemberRequest(val groupMembershipRequest: GroupMembershipRequest) : ListItem(groupMembershipRequest.id)

    data class Member(val participant2: Friend) : ListItem(participant2.id)
}
