/*
 * Holds a page of members and its pagination metadata.
 */
package uk.co.valroro.disciple.core.service.members.dto


import uk.co.valroro.disciple.core.service.common.MetaPaginationDto
import com.google.gson.annotations.SerializedName

class GetMembersResponseDto(
    @SerializedName("users") val fieldUsers: List<ParticipantDto>? = null,
    @SerializedName("meta") val meta: MetaPaginationDto? = null
) {
    /**
     * Never null: a missing users array yields an empty list, and any null entries are filtered
     * out.
     */
    val users: List<ParticipantDto>
        get() = (fieldUsers ?: emptyList()).filterNotNull()
}
