/*
 * One membership request, pairing the group asked for with the requesting user; neither may be
 * null.
 */
package uk.co.valroro.disciple.core.service.members.dto

import com.google.gson.annotations.SerializedName as JsonName

data class GroupMembershipRequestDto(
    @JsonName("group")
    val group: GroupDto,
    @JsonName("user")
    val user: ParticipantDto
)
