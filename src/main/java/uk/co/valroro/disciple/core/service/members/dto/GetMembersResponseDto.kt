package uk.co.valroro.disciple.core.service.members.dto

import com.google.gson.annotations.SerializedName

import uk.co.valroro.disciple.core.service.common.MetaPaginationDto

class GetMembersResponseDto(
    @SerializedName("users") val fieldUsers: List<ParticipantDto>? = null,
    @SerializedName("meta") val meta: MetaPaginationDto? = null
) {
    /**
     * The list is never null: missing users become an empty list before null entries are dropped.
     */
    val users: List<ParticipantDto>
        get() = (fieldUsers ?: emptyList()).filterNotNull()
}
