package uk.co.valroro.disciple.core.service.members.dto

import com.google.gson.annotations.SerializedName

import qf.p_2
import qf.x_2

import uk.co.valroro.disciple.core.service.common.MetaPaginationDto

class GetMembersResponseDto(
    @SerializedName("users") val fieldUsers: List<ParticipantDto>? = null,
    @SerializedName("meta") val meta: MetaPaginationDto? = null
) {
    /**
     * The list is never null: missing users become an empty list before being passed to x_2.I.
     */
    val users: List<ParticipantDto>
        get() = x_2.I(fieldUsers ?: p_2.g())
}
