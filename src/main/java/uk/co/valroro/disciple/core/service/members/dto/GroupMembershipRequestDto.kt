package uk.co.valroro.disciple.core.service.members.dto

import com.google.gson.annotations.SerializedName

/**
 * Group and user are non-null, so both keys must be present.
 */
data class GroupMembershipRequestDto(
    @SerializedName("group")
    val group: GroupDto,
    @SerializedName("user")
    val user: ParticipantDto
)
