/*
 * Wraps a list of membership requests, with the JSON "meta" object read into metaPagination, which
 * stays reassignable.
 */
package uk.co.valroro.disciple.core.service.members.dto


import uk.co.valroro.disciple.core.service.common.MetaPaginationDto
import com.google.gson.annotations.SerializedName as JsonName

class GroupMembershipRequestResponseDto(
    val groupMembershipRequests: List<GroupMembershipRequestDto>,
    @JsonName("meta")
    var metaPagination: MetaPaginationDto
)
