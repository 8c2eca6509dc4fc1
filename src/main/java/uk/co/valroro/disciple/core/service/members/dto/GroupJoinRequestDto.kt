/*
 * Pairs a join request with the group membership; either may be null.
 */
package uk.co.valroro.disciple.core.service.members.dto

data class GroupJoinRequestDto(
    val groupMembershipRequest: GroupMembershipRequestDto?,
    val groupMembership: GroupDto?
)
