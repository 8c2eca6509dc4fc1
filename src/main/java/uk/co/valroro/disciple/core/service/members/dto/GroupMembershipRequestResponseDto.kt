package uk.co.valroro.disciple.core.service.members.dto

import com.google.gson.annotations.SerializedName

import uk.co.valroro.disciple.core.service.common.MetaPaginationDto

/**
 * Plain class, not data, so no value equality or copy; metaPagination is reassignable.
 */
class GroupMembershipRequestResponseDto(
    val groupMembershipRequests: List<GroupMembershipRequestDto>,
    @SerializedName("meta")
    var metaPagination: MetaPaginationDto
)
