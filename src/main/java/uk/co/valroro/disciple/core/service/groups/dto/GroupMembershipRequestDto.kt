/*
 * Pairs one group with one user in a membership request entry.
 */
package uk.co.valroro.disciple.core.service.groups.dto

data class GroupMembershipRequestDto(
    val group: GroupDto,
    val user: FriendDto
)
