package uk.co.valroro.disciple.core.service.members.dto


import uk.co.valroro.disciple.core.service.common.MetaPaginationDto
import com.google.gson.annotations.SerializedName as c_2

class GetMembersResponseDto(
    @c_2("users") val fieldUsers: List<ParticipantDto>? = null,
    @c_2("meta") val meta: MetaPaginationDto? = null
) {
    /**
     * The list is never null: missing users become an empty list before being passed to x_2.I.
     */
    val users: List<ParticipantDto>
        get() = (fieldUsers ?: emptyList()).filterNotNull()
}
